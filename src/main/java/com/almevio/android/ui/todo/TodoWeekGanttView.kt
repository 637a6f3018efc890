package com.almevio.android.ui.todo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlin.math.roundToInt

/**
 * Purple accent used for today's header, the hover highlight of drop sections, the ghost border
 * and the "All" chip.
 */
private val AccentPurple = Color(0xFF5856D6)
/**
 * Shared by each day column and the drag ghost, so the ghost is exactly as wide as a column.
 */
private val COLUMN_WIDTH = 130.dp

/**
 * Top-level board. taskDate values are matched by prefix against yyyy-MM-dd text. onTodoDrop
 * receives the target day in that same format, along with a status that is never null.
 */
@Composable
fun TodoWeekGanttView(
    todos: List<Todo>,
    selectedDate: Date = Date(),
    onTodoClick: (Todo) -> Unit,
    onTodoDrop: (Todo, String, TodoStatus) -> Unit = { _, _, _ -> },
    modifier: Modifier = Modifier
) {
    // Remembered so that one formatter serves every recomposition. Its yyyy-MM-dd output is both
    // the key for matching taskDate and the date string passed to onTodoDrop.
    val dateFormatter = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US) }
    // Computed once, when the view first enters composition. It is compared with each column's
    // formatted date to choose the highlighted column.
    val todayString = remember { dateFormatter.format(Date()) }

    // Recomputed only when selectedDate changes. It yields seven Dates, from the Monday of
    // selectedDate's week through Sunday, and each keeps selectedDate's time of day.
    val weekDates = remember(selectedDate) {
        val calendar = Calendar.getInstance().apply { time = selectedDate }
        // Calendar numbers Sunday as 1 and Monday as 2, so Monday-based offsets need the Sunday
        // special case below.
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        // Monday-based week start
        val daysFromMonday = if (dayOfWeek == Calendar.SUNDAY) 6 else dayOfWeek - Calendar.MONDAY
        // Example: a Wednesday has DAY_OF_WEEK 4, so daysFromMonday is 4 - 2 = 2 and the calendar
        // moves back two days; a Sunday moves back 6. Each of the seven dates is a clone of this
        // Monday plus i days, so adding to the clone never shifts the base.
        calendar.add(Calendar.DATE, -daysFromMonday)
        (0..6).map { i -> (calendar.clone() as Calendar).apply { add(Calendar.DATE, i) }.time }
    }

    val todosByDate = remember(todos, weekDates) {
        weekDates.map { date ->
            val dateStr = dateFormatter.format(date)
            todos.filter { !it.taskDate.isNullOrEmpty() && it.taskDate!!.startsWith(dateStr) }
        }
    }

    var statusFilter by remember { mutableStateOf<TodoStatus?>(null) }

    // Drag state
    var draggingTodo by remember { mutableStateOf<Todo?>(null) }
    // Pointer position in root coordinates. It is seeded at drag start and advanced by each drag
    // delta. Hit-testing reads it on release, and the sections read it to draw hover.
    var dragOffset by remember { mutableStateOf(Offset.Zero) }
    // Root position of this view. It is subtracted from dragOffset to place the ghost in this
    // Box's local coordinates.
    var rootOffset by remember { mutableStateOf(Offset.Zero) }
    // A plain map rather than Compose state, so writes from layout callbacks don't trigger
    // recomposition. Entries are keyed by section key, so each section's latest rect replaces its
    // previous one.
    val dropZoneRegistry = remember { HashMap<String, DropZoneEntry>() }

    // Finds the registered drop zone that contains the given root position
    fun findDropTarget(point: Offset): DropZoneEntry? {
        // A zone at Rect.Zero is not laid out yet or has left composition, and is skipped. When
        // zones overlap, the first match in HashMap iteration order wins, not the topmost.
        return dropZoneRegistry.values.firstOrNull { it.rect != Rect.Zero && it.rect.contains(point) }
    }

    // The outer Box lets the ghost be drawn over the whole column list rather than inside a single
    // scrolling column.
    Box(
        modifier = modifier
            .fillMaxSize()
            .onGloballyPositioned { coords ->
                rootOffset = coords.localToRoot(Offset.Zero)
            }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {
            // ── Week kanban columns ──────────────────────────────────────────
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(7) { index ->
                    val dayTodos = todosByDate[index]
                    // Apply the footer status filter
                    val visibleTodos = statusFilter?.let { filter -> dayTodos.filter { it.status == filter } } ?: dayTodos
                    DayKanbanColumn(
                        columnIndex = index,
                        date = weekDates[index],
                        isToday = dateFormatter.format(weekDates[index]) == todayString,
                        todos = visibleTodos,
                        totalCount = dayTodos.size,
                        draggingTodo = draggingTodo,
                        dragPosition = dragOffset,
                        onRegisterDropZone = { key, entry -> dropZoneRegistry[key] = entry },
                        onDragStart = { todo, pos ->
                            draggingTodo = todo
                            dragOffset = pos
                        },
                        onDragMove = { delta -> dragOffset += delta },
                        onDragEnd = {
                            val dragged = draggingTodo
                            val target = findDropTarget(dragOffset)
                            if (dragged != null && target != null) {
                                // Hit-testing uses the last accumulated dragOffset. A target with
                                // null status is the not-started section and is reported as
                                // PENDING. draggingTodo is cleared afterwards whether or not a
                                // target was found, so the ghost also disappears on a miss.
                                onTodoDrop(dragged, dateFormatter.format(target.date), target.status ?: TodoStatus.PENDING)
                            }
                            draggingTodo = null
                        },
                        onTodoClick = onTodoClick
                    )
                }
            }

            // ── Footer filter bar ────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The "All" chip only ever sets the filter to null; it has no toggle.
                KanbanFilterChip(
                    label = "全部",
                    icon = null,
                    iconTint = Color.Gray,
                    isSelected = statusFilter == null,
                    accentColor = AccentPurple,
                    onClick = { statusFilter = null }
                )
                // Each status chip toggles. Tapping it while selected returns to no filter;
                // otherwise it selects its own status, so at most one status filter applies at a
                // time.
                KanbanFilterChip(
                    label = "进行中",
                    icon = Icons.Default.FiberManualRecord,
                    iconTint = Color(0xFFFF9500),
                    isSelected = statusFilter == TodoStatus.IN_PROGRESS,
                    accentColor = Color(0xFFFF9500),
                    onClick = { statusFilter = if (statusFilter == TodoStatus.IN_PROGRESS) null else TodoStatus.IN_PROGRESS }
                )
                KanbanFilterChip(
                    label = "已完成",
                    icon = Icons.Default.CheckCircle,
                    iconTint = Color(0xFF34C759),
                    isSelected = statusFilter == TodoStatus.COMPLETED,
                    accentColor = Color(0xFF34C759),
                    onClick = { statusFilter = if (statusFilter == TodoStatus.COMPLETED) null else TodoStatus.COMPLETED }
                )
                KanbanFilterChip(
                    label = "未开始",
                    icon = Icons.Default.RadioButtonUnchecked,
                    iconTint = Color(0xFFAAAAAA),
                    isSelected = statusFilter == TodoStatus.PENDING,
                    accentColor = Color(0xFFAAAAAA),
                    onClick = { statusFilter = if (statusFilter == TodoStatus.PENDING) null else TodoStatus.PENDING }
                )
            }
        }

        // ── Drag ghost ────────────────────────────────────────────────────────
        draggingTodo?.let { todo ->
            val ghostX = (dragOffset.x - rootOffset.x).roundToInt()
            // Subtracting rootOffset converts the root-space pointer into this Box's space. The
            // drag started at the touch point inside the item, so the ghost's top-left corner sits
            // under the finger.
            val ghostY = (dragOffset.y - rootOffset.y).roundToInt()
            // Drawn after the Column in the same Box, so it paints on top of every column.
            Box(
                modifier = Modifier
                    .offset { IntOffset(ghostX, ghostY) }
                    .width(COLUMN_WIDTH)
                    .shadow(12.dp, shape = RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp))
                    .border(1.5.dp, AccentPurple, RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The ghost shows at most two lines of the title, while a row in a column shows up
                // to four.
                Text(
                    text = todo.title,
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurface,
                    lineHeight = 16.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

// ── Day Column ────────────────────────────────────────────────────────────────

@Composable
private fun DayKanbanColumn(
    columnIndex: Int,
    date: Date,
    isToday: Boolean,
    todos: List<Todo>,
    totalCount: Int,
    draggingTodo: Todo?,
    dragPosition: Offset,
    onRegisterDropZone: (String, DropZoneEntry) -> Unit,
    onDragStart: (Todo, Offset) -> Unit,
    onDragMove: (Offset) -> Unit,
    onDragEnd: () -> Unit,
    onTodoClick: (Todo) -> Unit
) {
    // Renders one day: a header with the weekday name, day of month and total count, then a
    // scrollable body with three DropSections in pending, in-progress, completed order. The
    // sections are keyed by columnIndex plus a section number, which makes each zone key unique
    // across the week.
    val dayNames = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
    val calendar = Calendar.getInstance().apply { time = date }
    val dow = calendar.get(Calendar.DAY_OF_WEEK)
    // Sunday maps to 6 and other days to dow - MONDAY, matching the Monday-first order of
    // dayNames. For example, Friday (6) gives index 4.
    val dayName = dayNames.getOrElse(if (dow == Calendar.SUNDAY) 6 else dow - Calendar.MONDAY) { "周?" }
    val day = calendar.get(Calendar.DAY_OF_MONTH)

    // Status order: pending → in-progress → completed
    val pendingTodos = todos.filter { it.status == TodoStatus.PENDING || it.status == null }
    val ipTodos = todos.filter { it.status == TodoStatus.IN_PROGRESS }
    val doneTodos = todos.filter { it.status == TodoStatus.COMPLETED }

    // True for any active drag, not only one started in this column. It makes empty sections show
    // a faded label and spacer so they can receive a drop.
    val isDragging = draggingTodo != null

    Column(
        modifier = Modifier
            .width(COLUMN_WIDTH)
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .border(0.5.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
    ) {
        // ── Column header ────────────────────────────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    if (isToday) AccentPurple
                    else MaterialTheme.colorScheme.surfaceVariant,
                    RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                )
                .padding(horizontal = 10.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = dayName,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                color = if (isToday) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
            )
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .background(
                        if (isToday) Color.White.copy(alpha = 0.2f) else Color.Transparent,
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = day.toString(),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (isToday) Color.White else MaterialTheme.colorScheme.onSurface
                )
            }
            Text(
                text = "$totalCount",
                fontSize = 11.sp,
                color = if (isToday) Color.White.copy(alpha = 0.75f) else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // ── Tasks body (vertically scrollable) ───────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 未开始
            DropSection(
                sectionKey = "${columnIndex}_0",
                date = date,
                status = null,
                isDraggingActive = isDragging,
                dragPosition = dragPosition,
                onRegisterDropZone = onRegisterDropZone
            ) {
                if (pendingTodos.isNotEmpty()) {
                    StatusSectionLabel("未开始", Color(0xFFAAAAAA))
                    pendingTodos.forEach { todo ->
                        DayTodoItem(
                            todo = todo,
                            bulletColor = Color(0xFFAAAAAA),
                            isDragging = draggingTodo != null && draggingTodo?.id == todo.id,
                            onClick = { onTodoClick(todo) },
                            onDragStart = { pos -> onDragStart(todo, pos) },
                            onDragMove = onDragMove,
                            onDragEnd = onDragEnd
                        )
                    }
                } else if (isDragging) {
                    // Ghost placeholder when dragging into empty status zone
                    StatusSectionLabel("未开始", Color(0xFFAAAAAA).copy(alpha = 0.4f))
                    // Gives an otherwise empty section extra height, so the pointer has room to
                    // land inside it.
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }

            // The gap appears only when the section above shows something, which keeps an idle
            // column compact.
            if (pendingTodos.isNotEmpty() || isDragging) Spacer(modifier = Modifier.height(6.dp))

            // 进行中
            DropSection(
                sectionKey = "${columnIndex}_1",
                date = date,
                status = TodoStatus.IN_PROGRESS,
                isDraggingActive = isDragging,
                dragPosition = dragPosition,
                onRegisterDropZone = onRegisterDropZone
            ) {
                if (ipTodos.isNotEmpty()) {
                    StatusSectionLabel("进行中", Color(0xFFFF9500))
                    ipTodos.forEach { todo ->
                        DayTodoItem(
                            todo = todo,
                            bulletColor = Color(0xFFFF9500),
                            isDragging = draggingTodo != null && draggingTodo?.id == todo.id,
                            onClick = { onTodoClick(todo) },
                            onDragStart = { pos -> onDragStart(todo, pos) },
                            onDragMove = onDragMove,
                            onDragEnd = onDragEnd
                        )
                    }
                } else if (isDragging) {
                    // The same placeholder as in the pending section, with the label faded to 40%
                    // alpha.
                    StatusSectionLabel("进行中", Color(0xFFFF9500).copy(alpha = 0.4f))
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }

            // Spacing follows the same rule as after the pending section.
            if (ipTodos.isNotEmpty() || isDragging) Spacer(modifier = Modifier.height(6.dp))

            // 已完成
            DropSection(
                sectionKey = "${columnIndex}_2",
                date = date,
                status = TodoStatus.COMPLETED,
                isDraggingActive = isDragging,
                dragPosition = dragPosition,
                onRegisterDropZone = onRegisterDropZone
            ) {
                if (doneTodos.isNotEmpty()) {
                    StatusSectionLabel("已完成", Color(0xFF34C759))
                    doneTodos.forEach { todo ->
                        DayTodoItem(
                            todo = todo,
                            bulletColor = Color(0xFF34C759),
                            isDragging = draggingTodo != null && draggingTodo?.id == todo.id,
                            onClick = { onTodoClick(todo) },
                            onDragStart = { pos -> onDragStart(todo, pos) },
                            onDragMove = onDragMove,
                            onDragEnd = onDragEnd
                        )
                    }
                } else if (isDragging) {
                    // The completed section's placeholder, following the same pattern as the two
                    // sections above.
                    StatusSectionLabel("已完成", Color(0xFF34C759).copy(alpha = 0.4f))
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }
}

/**
 * Wraps one section's content and publishes its root-space bounds, day and status under
 * sectionKey. It highlights itself while a drag pointer is inside. The top-level view hit-tests
 * these entries on release; this composable only draws the hover.
 */
@Composable
private fun DropSection(
    sectionKey: String,
    date: Date,
    status: TodoStatus?,
    isDraggingActive: Boolean,
    dragPosition: Offset,
    onRegisterDropZone: (String, DropZoneEntry) -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // Last measured bounds, kept as state so hover is recomputed when layout moves the section.
    var sectionRect by remember { mutableStateOf(Rect.Zero) }
    // A section that leaves composition (its column scrolled out of the LazyRow) sets its zone back
    // to Rect.Zero, which findDropTarget skips, so its last rect cannot catch a drop on a visible
    // column.
    DisposableEffect(sectionKey) { onDispose { onRegisterDropZone(sectionKey, DropZoneEntry(date, status, Rect.Zero)) } }
    // Hover needs an active drag and a measured rect that contains the current pointer position.
    val isHover = isDraggingActive && sectionRect != Rect.Zero && sectionRect.contains(dragPosition)

    // onGloballyPositioned comes before the background, border and padding in the chain, so the
    // registered rect covers the whole section, including the hover padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { coords ->
                val pos = coords.localToRoot(Offset.Zero)
                val size = coords.size
                // Built from the root offset and the pixel size. For example, a section at (40,
                // 300) measuring 240×120 px gives Rect(40, 300, 280, 420).
                sectionRect = Rect(pos.x, pos.y, pos.x + size.width, pos.y + size.height)
                // Registered on every layout pass, including after scrolling, so the map tracks
                // where the section is now.
                onRegisterDropZone(sectionKey, DropZoneEntry(date, status, sectionRect))
            }
            .background(
                if (isHover) AccentPurple.copy(alpha = 0.07f) else Color.Transparent,
                RoundedCornerShape(6.dp)
            )
            .border(
                width = 1.dp,
                color = if (isHover) AccentPurple.copy(alpha = 0.35f) else Color.Transparent,
                shape = RoundedCornerShape(6.dp)
            )
            .padding(if (isHover) 2.dp else 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

@Composable
private fun DayTodoItem(
    todo: Todo,
    bulletColor: Color,
    isDragging: Boolean,
    onClick: () -> Unit,
    onDragStart: (Offset) -> Unit,
    onDragMove: (Offset) -> Unit,
    onDragEnd: () -> Unit
) {
    // CANCELLED also gets the muted, struck-through style.
    val isDone = todo.status == TodoStatus.COMPLETED || todo.status == TodoStatus.CANCELLED
    // Root position from this row's last layout. It is needed because the gesture reports
    // positions local to the row.
    var itemRootOffset by remember { mutableStateOf(Offset.Zero) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (isDragging) 0.25f else 1f)
            .onGloballyPositioned { coords ->
                itemRootOffset = coords.localToRoot(Offset.Zero)
            }
            .pointerInput(todo) {
                detectDragGesturesAfterLongPress(
                    onDragStart = { localOffset ->
                        onDragStart(itemRootOffset + localOffset)
                    },
                    onDragEnd = { onDragEnd() },
                    onDragCancel = { onDragEnd() },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        onDragMove(dragAmount)
                    }
                )
            }
            .clickable(enabled = !isDragging, onClick = onClick)
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The bullet color comes from the section, so each row signals its status.
        Text(
            text = "•",
            fontSize = 12.sp,
            color = bulletColor,
            modifier = Modifier.padding(top = 1.dp)
        )
        // The title wraps up to four lines before it is ellipsized.
        Text(
            text = todo.title,
            fontSize = 12.sp,
            color = if (isDone) MaterialTheme.colorScheme.onSurfaceVariant
            else MaterialTheme.colorScheme.onSurface,
            lineHeight = 16.sp,
            textDecoration = if (isDone) TextDecoration.LineThrough else null,
            maxLines = 4,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Small colored heading for a status section. Callers pass a faded color for the placeholder in an
 * empty section.
 */
@Composable
private fun StatusSectionLabel(text: String, color: Color) {
    Text(
        text = text,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        color = color,
        modifier = Modifier.padding(bottom = 2.dp)
    )
}

// ── Filter Chip ───────────────────────────────────────────────────────────────

@Composable
private fun KanbanFilterChip(
    label: String,
    icon: ImageVector?,
    iconTint: Color,
    isSelected: Boolean,
    accentColor: Color,
    onClick: () -> Unit
) {
    // Pill-shaped footer button. A selected chip gets a background of accentColor at 15% and uses
    // accentColor for its icon and label. An unselected chip uses the surface variant and
    // iconTint.
    val bg = if (isSelected) accentColor.copy(alpha = 0.15f)
    else MaterialTheme.colorScheme.surfaceVariant

    Row(
        modifier = Modifier
            .height(30.dp)
            .background(bg, RoundedCornerShape(15.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The "All" chip passes no icon, so only its label is shown.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(11.dp),
                tint = if (isSelected) accentColor else iconTint
            )
        }
        Text(
            text = label,
            fontSize = 12.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            color = if (isSelected) accentColor else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
