/*
 * Renders the task board screen as a Compose Scaffold: a top bar with the title, the date and
 * action buttons, an undo bar at the bottom, and a lazy list whose items depend on the state and
 * on the current segment, tag, query and search flag. Visible groups, per-segment counts and the
 * tag list come from MobileWorkspaceRules. Each is wrapped in remember keyed on its inputs, so it
 * is recomputed only when those inputs change. The composable keeps no task data itself and
 * reports every user action upward through callbacks; its only local state is whether the overflow
 * menu is open. List items are added in a fixed order: the search bar or day strip, the segment
 * row, the back-to-today chip, the triage banner, the stale inbox section, quick add, the loading,
 * error and empty cards, then either flat search results or grouped sections, and last the
 * end-of-done notice.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.EventNote
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Today
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus

import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

// Main task board screen: derives the visible groups, tags and counts from the state,
// then lays out the header, the task list and the undo bar.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobileTaskBoardContent(
    state: MobileTasksState,
    segment: MobileTaskSegment,
    tag: String,
    query: String,
    searching: Boolean,
    onSegment: (MobileTaskSegment) -> Unit,
    onTag: (String?) -> Unit,
    onQuery: (String) -> Unit,
    onSearch: () -> Unit,
    onCalendar: () -> Unit,
    onOpenTools: () -> Unit,
    onRefresh: () -> Unit,
    onOpen: (MobileTaskRow) -> Unit,
    onToggle: (MobileTaskRow) -> Unit,
    onCreate: (String) -> Unit,
    onFocus: (MobileTaskRow) -> Unit,
    onUndo: () -> Unit,
    /** 设置归属项目 / 从项目移出。 */
    onMembership: () -> Unit = {},
    /** 置顶 / 取消置顶。 */
    onPin: ((MobileTaskRow) -> Unit)? = null,
    /** 拖动排序确认:传入目标顺序的任务列表。 */
    onOrder: (List<Todo>) -> Unit = {},
    onMoveToday: (MobileTaskRow) -> Unit = {},
    onDate: (MobileTaskRow) -> Unit = {},
    onInbox: (MobileTaskRow) -> Unit = {},
    onMoveTop: (MobileTaskRow) -> Unit = {},
    onMoveAll: () -> Unit = {},
    /** 删除任务。 */
    onDelete: ((MobileTaskRow) -> Unit)? = null,
    viewDay: String? = null,
    quadrant: Boolean = false,
    /** 目标天正在加载。 */
    dayLoading: Boolean = false,
    /** 列表（false）↔ 四象限（true）。 */
    onViewMode: (Boolean) -> Unit = {},
    onShiftDay: (Int) -> Unit = {},
    onBackToday: () -> Unit = {},
    onBatch: () -> Unit = {},
    onExport: () -> Unit = {},
    onQuadrantAdd: (String) -> Unit = {},
    /** 收集箱超期阈值天数。 */
    inboxStaleDays: Int = 7,
    /** 收集箱超期条目快捷操作。 */
    onStaleMoveToday: (Todo) -> Unit = {},
    onStaleSnooze: (Todo, Int) -> Unit = { _, _ -> },
    onStaleDrop: (Todo) -> Unit = {},
) {
    // remember has no keys here, so this value is computed once and stays fixed while the
    // composable remains in composition.
    val today = remember { MobileWorkspaceRules.today() }
    // A null viewDay means the board shows today. Every day-dependent branch below compares this
    // value with today.
    val day = viewDay ?: today
    val cs = MaterialTheme.colorScheme

    // The key list mirrors every argument passed to groups. If one were left out, changing that
    // input would keep showing the stale cached groups.
    val visibleGroups = remember(state.all, state.days, today, segment, tag, query, state.completedFrom, day) {
        MobileWorkspaceRules.groups(state.all, state.days, today, segment, tag, query, state.completedFrom, day)
    }

    // Each segment's badge count is the sum of row counts over that segment's groups. For example,
    // two groups of 3 and 4 rows give 7. Only the data, today and completedFrom are passed, and
    // the other parameters keep their defaults. Because of that, changing the tag, query or shown
    // day does not recompute these counts.
    val segmentCounts = remember(state.all, state.days, today, state.completedFrom) {
        MobileTaskSegment.values().associateWith { segment ->
            MobileWorkspaceRules.groups(state.all, state.days, today, segment, completedFrom = state.completedFrom).sumOf { it.rows.size }
        }
    }

    val tags = remember(state.all) {
        state.all.flatMap { todo -> MobileWorkspaceRules.topTags(todo) }
            .filter { it.isNotBlank() }
            .distinct()
            .sorted()
    }

    var menuOpen by remember { mutableStateOf(false) }

    // Locale.US keeps the fixed yyyy-MM-dd parse independent of the device language. A null result
    // is caught by the ?.let below and gives an empty label.
    val todayDate = remember(today) { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(today) }
    // The Simplified Chinese weekday may come back as 星期三. The replace shortens it to 周三, so the
    // label is the same short form whichever weekday style the platform produces.
    val dateLabel = remember(todayDate) {
        todayDate?.let { d ->
            SimpleDateFormat("M月d日 E", Locale.SIMPLIFIED_CHINESE).format(d)
                .replace("星期", "周")
        } ?: ""
    }

    // The transparent container and zero insets leave the background and system-bar padding to the
    // enclosing layout.
    Scaffold(
        containerColor = androidx.compose.ui.graphics.Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            // 顶栏:左侧标题与日期,右侧日历 / 导出 / 搜索 / 菜单
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // weight(1f) gives the title block all leftover width, which pushes the action
                // buttons to the right edge. Bottom alignment lines up the smaller date text with
                // the foot of the larger title.
                Row(
                    Modifier.weight(1f),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text("待办", fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, color = cs.onSurface, maxLines = 1)
                    Text(
                        dateLabel,
                        Modifier.padding(bottom = 2.dp),
                        fontSize = 12.sp,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
                // The calendar, export and search buttons share one style: a 32dp box with an 18dp
                // icon, an opaque surface and a hairline outline.
                Surface(
                    onClick = onCalendar,
                    shape = RoundedCornerShape(10.dp),
                    color = cs.surface.copy(alpha = 1f),
                    border = BorderStroke(0.5.dp, cs.outlineVariant),
                ) {
                    Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) {
                        Icon(Icons.Outlined.EventNote, "日历", modifier = Modifier.size(18.dp), tint = cs.onSurfaceVariant)
                    }
                }
                Surface(
                    onClick = onExport,
                    shape = RoundedCornerShape(10.dp),
                    color = cs.surface.copy(alpha = 1f),
                    border = BorderStroke(0.5.dp, cs.outlineVariant),
                ) {
                    Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) {
                        Icon(Icons.Outlined.FileDownload, "导出", modifier = Modifier.size(18.dp), tint = cs.onSurfaceVariant)
                    }
                }
                // Both the fill and the icon tint follow the caller's searching flag. This button
                // only reports the tap; the caller decides whether to flip that flag.
                Surface(
                    onClick = onSearch,
                    shape = RoundedCornerShape(10.dp),
                    color = if (searching) cs.primary.copy(alpha = 0.12f) else cs.surface.copy(alpha = 1f),
                    border = BorderStroke(0.5.dp, cs.outlineVariant),
                ) {
                    Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) {
                        Icon(
                            Icons.Outlined.Search,
                            "搜索",
                            modifier = Modifier.size(18.dp),
                            tint = if (searching) cs.primary else cs.onSurfaceVariant,
                        )
                    }
                }
                // The Box anchors the DropdownMenu to the icon button, so the menu opens at that
                // spot.
                Box {
                    IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Outlined.MoreHoriz, "菜单")
                    }
                    DropdownMenu(
                        expanded = menuOpen,
                        onDismissRequest = { menuOpen = false },
                        modifier = Modifier.background(cs.surface.copy(alpha = 1f)),
                    ) {
                        // Each enabled item closes the menu first and only then runs its callback.
                        DropdownMenuItem(text = { Text("同步状态") }, onClick = { menuOpen = false; onRefresh() })
                        DropdownMenuItem(text = { Text("清单 / 项目") }, onClick = { menuOpen = false; onOpenTools() })
                        Divider(color = cs.outlineVariant.copy(alpha = 0.55f))
                        // These two entries are disabled, so their onClick never fires.
                        DropdownMenuItem(text = { Text("家庭券：即将上线") }, onClick = { menuOpen = false }, enabled = false)
                        DropdownMenuItem(text = { Text("收件箱：即将上线") }, onClick = { menuOpen = false }, enabled = false)
                    }
                }
            }
        },
        bottomBar = {
            if (state.undo != null) {
                // The bar appears only while state.undo is non-null. Its label is fixed, and
                // onUndo takes no argument, so the caller must track which action to reverse.
                Surface(color = cs.inverseSurface) {
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("已完成", Modifier.weight(1f), color = cs.inverseOnSurface, maxLines = 1)
                        TextButton(onClick = onUndo) { Text("撤销", color = cs.inversePrimary) }
                    }
                }
            }
        },
    ) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(start = 16.dp, top = 2.dp, end = 16.dp, bottom = 104.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // 搜索时显示搜索条，否则显示横向日期条
            if (searching) {
                item {
                    // resultCount adds up rows across all visible groups; groups of 2 and 5 rows
                    // show 7. Closing only clears the query through onQuery(""). It does not
                    // change the searching flag.
                    SearchCapsuleBar(
                        query = query,
                        onQuery = onQuery,
                        contextLabel = segment.title,
                        resultCount = visibleGroups.sumOf { it.rows.size },
                        onClose = { onQuery("") },
                    )
                }
            } else {
                item {
                    // day.take(7) is the yyyy-MM prefix of the shown day and keys the month strip.
                    // Picking a day moves the board to the TODAY segment, resets the shift with
                    // onShiftDay(0), and switches back to list mode before choosing between the
                    // two branches below.
                    horizontalDaysColumn(
                        monthKey = day.take(7),
                        selectedDay = day,
                        today = today,
                        loading = dayLoading,
                        onSelect = { date: java.time.LocalDate ->
                            onSegment(MobileTaskSegment.TODAY)
                            onShiftDay(0)
                            onViewMode(false)
                            // 重选已选日期（TODAY 分段内）= 回到今天
                            val picked = date.toString()
                            if (segment == MobileTaskSegment.TODAY && day != today && picked == day) {
                                // Picking the day already shown, while in DATE on a day other than
                                // today, returns to today.
                                onBackToday()
                            } else {
                                // Every other pick also goes back to today first, then shifts
                                // relative to today.
                                onBackToday()
                                // The shift is the number of days from today to the pick.
                                onShiftDay(java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(today), date).toInt())
                            }
                        },
                        onBackToday = onBackToday,
                    )
                }
            }

            // The chip appears only in TODAY while another day is shown. Tapping it calls the same
            // onBackToday as the day strip.
            if (segment == MobileTaskSegment.TODAY && day != today) {
                item {
                    Surface(
                        Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = cs.surface,
                        border = BorderStroke(0.5.dp, cs.outlineVariant),
                    ) {
                        // padding comes after clickable, so the touch area and ripple cover the
                        // padded region too.
                        Row(Modifier.clickable(onClick = onBackToday).padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Outlined.Schedule, null, Modifier.size(16.dp), tint = cs.primary)
                            Spacer(Modifier.widthIn(min = 4.dp))
                            Text("返回今天", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = cs.primary)
                        }
                    }
                }
            }

            // The triage banner shows only in TODAY with a positive inboxNeedsTriage count. Its
            // button switches to INBOX instead of opening anything directly.
            if (state.inboxNeedsTriage > 0 && segment == MobileTaskSegment.TODAY) {
                item {
                    Surface(
                        Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(22.dp),
                        color = WorkspaceTokens.PeachSoft,
                        border = BorderStroke(1.dp, WorkspaceTokens.Peach.copy(alpha = 0.24f)),
                    ) {
                        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(34.dp).clip(CircleShape).background(WorkspaceTokens.Peach), contentAlignment = Alignment.Center) {
                                Text("${state.inboxNeedsTriage}", color = androidx.compose.ui.graphics.Color.White, fontWeight = FontWeight.ExtraBold)
                            }
                            Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                                Text("个任务待整理", fontWeight = FontWeight.ExtraBold)
                                Text("短信速记或临时捕捉", color = cs.onSurfaceVariant, fontSize = 12.sp)
                            }
                            TextButton(onClick = { onSegment(MobileTaskSegment.INBOX) }) { Text("去处理") }
                        }
                    }
                }
            }

            // 新建入口
            if (segment == MobileTaskSegment.TODAY || searching) {
                // Quick add appears in TODAY, or whenever searching. Its OCR entry is wired
                // to onBatch.
                item {
                    MobileQuickAdd(
                        tags = tags,
                        selectedTag = tag,
                        onTag = onTag,
                        onCreate = onCreate,
                        onOcr = onBatch,
                    )
                }
            }

            // The empty state requires no loading and no error, so it never appears together with
            // the loading bar or the error card of the list below.
            if (visibleGroups.isEmpty() && !state.loading && state.error == null) {
                item { MobileTaskEmptyPlaceholder(cs) }
            }

            // 搜索模式：扁平结果列表，点击打开详情
            if (searching) {
                // Search results are flat: each non-empty group gets a header plus one card per
                // row. Row ids serve as LazyColumn keys, so they must be distinct across every
                // group shown, because duplicate keys are rejected.
                if (visibleGroups.any { it.rows.isNotEmpty() }) {
                    visibleGroups.forEach { group ->
                        if (group.rows.isNotEmpty()) {
                            // isToday is always false for search headers, whichever group they
                            // title.
                            item { TasksSectionHeader(group.title, group.rows.size, isToday = false) }
                            items(group.rows, key = { it.key }) { row ->
                                QuadrantCard(row) { onOpen(row) }
                            }
                        }
                    }
                }
            } else {
                // 列表视图：按分组渲染任务，连同分段、工具栏、日期切换、标签筛选与收集箱整理卡
                MobileTaskListContent(
                    searching, segment, tags, state, segmentCounts, quadrant, inboxStaleDays, visibleGroups, query, tag,
                    onQuery, cs, today, onSegment, onBatch, onExport, onViewMode, dayLoading, onShiftDay, day, onBackToday,
                    onTag, onRefresh, onStaleMoveToday, onStaleSnooze, onStaleDrop, onToggle, onOpen, onQuadrantAdd, onMoveAll,
                    onOrder, { onBatch() }, onPin, onDelete, onFocus, onMoveToday, onMoveTop, onDate, onInbox, onMembership,
                )(this)
            }

            // The end notice shows only in DONE after state.donePageDone is set, below all the
            // completed rows.
            if (segment == MobileTaskSegment.DONE && state.donePageDone) {
                item {
                    Text("没有更多已完成任务了", Modifier.fillMaxWidth(), textAlign = TextAlign.Center, color = cs.onSurfaceVariant, fontSize = 12.sp)
                }
            }
        }
    }
}

/*
 * Shows three task counters in equal-width tinted tiles: open tasks with priority 0 that are
 * undated or due by today, all tasks in progress, and today's tasks that are completed. The counts
 * are recomputed from the two lists on every recomposition. Each tile's label, colour and icon are
 * matched by position, so the three lists must stay in the same order. Until loaded is true, every
 * tile shows a dash instead of a number.
 */

@Composable
fun MobileTaskStatistics(
    all: List<Todo>,
    today: List<Todo>,
    loaded: Boolean
) {
    // A task is counted only if it is open, its priority value is 0, and its date is blank or
    // sorts at or before today. The date check compares strings, so taskDate and today must
    // produce the same sortable format.
    val highPriority = all.count { MobileWorkspaceRules.open(it) && MobileWorkspaceRules.priority(it) == 0 && (MobileWorkspaceRules.taskDate(it).isBlank() || MobileWorkspaceRules.taskDate(it) <= MobileWorkspaceRules.today()) }
    // In-progress tasks are counted across all tasks, but completed ones (next line) only within
    // today's list, so the counters draw on different lists.
    val inProgress = all.count { it.safeStatus == TodoStatus.IN_PROGRESS }
    val completedToday = today.count { it.safeStatus == TodoStatus.COMPLETED }
    val items = listOf("高优先级" to highPriority, "进行中" to inProgress, "今天完成" to completedToday)

    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        items.forEachIndexed { index, (label, count) ->
            val color = listOf(Color(0xFFE5484D), Color(0xFF3E7BEA), Color(0xFF167B64))[index]
            val icon = listOf(Icons.Outlined.Flag, Icons.Outlined.Schedule, Icons.Outlined.Check)[index]
            // weight(1f) on each Surface gives the tiles equal widths, and the background is the
            // accent colour at 10% alpha.
            Surface(Modifier.weight(1f), shape = RoundedCornerShape(12.dp), color = color.copy(0.1f)) {
                Row(
                    Modifier.padding(horizontal = 9.dp, vertical = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(icon, null, Modifier.size(13.dp), tint = color)
                    Text(
                        label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Pushes the count to the tile's right edge, and the label ellipsizes if space
                    // runs short.
                    Spacer(Modifier.weight(1f))
                    // Before loading finishes, a dash is shown so that an empty list does not read
                    // as a real zero.
                    Text(
                        if (loaded) count.toString() else "—",
                        color = color,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 15.sp,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/*
 * Renders one task row as a card for the mobile task board, with a swipe-to-reveal action strip, a
 * long-press menu, an expandable list of subtasks and a footer of quick actions. Whether the task
 * is open, editable, pinned or a recurrence template is decided by calls into
 * MobileWorkspaceRules, and those answers switch parts of the card on or off. Every change to the
 * task is passed up through callbacks, so the card holds only UI state: the swipe offset, whether
 * subtasks are expanded, whether the menu is shown, and which subtask delete is waiting for
 * confirmation. Nullable callbacks hide their buttons and menu items entirely when they are not
 * supplied.
 */

/**
 * The row passed in supplies the parent task, its subtasks, a day string and a key. busy disables
 * parent actions. childBusy holds the ids of subtasks whose controls must be disabled. onPin
 * appears only in the long-press menu, while onMoveTop appears both as the footer pin button and
 * as a menu item, and both places require canPin.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun MobileTodoCard(
    row: MobileTaskRow, busy: Boolean, onOpen: () -> Unit, onToggle: () -> Unit,
    onChild: (Todo) -> Unit = {}, onChildToggle: (Todo) -> Unit = {},
    onFocus: () -> Unit = {}, onChildFocus: ((Todo) -> Unit)? = null,
    childBusy: Set<Int> = emptySet(), onPin: (() -> Unit)? = null,
    onMoveToday: (() -> Unit)? = null, onMoveTop: (() -> Unit)? = null,
    onDate: (() -> Unit)? = null, onInbox: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null, onChildDelete: ((Todo) -> Unit)? = null,
) {
    val colors = MaterialTheme.colorScheme
    val density = LocalDensity.current
    // The expanded and offset states are keyed by row.key, so a reused card for a different task
    // starts collapsed and unswiped. The menu state is not keyed, so it persists across row
    // changes.
    var expanded by remember(row.key) { mutableStateOf(false) }
    var menu by remember { mutableStateOf(false) }
    var offset by remember(row.key) { mutableFloatStateOf(0f) }
    val done = row.todo.safeStatus == TodoStatus.COMPLETED
    // ended is true whenever the task is not open, not only when it is completed. It greys the
    // title and strikes it through, hides the priority badge, the reminder badge and the progress
    // bar, and removes the whole footer.
    val ended = !MobileWorkspaceRules.open(row.todo)
    val priority = MobileWorkspaceRules.priority(row.todo)
    // priority is used as an index into this four-entry list, so it must be in 0..3. Index 3 falls
    // back to the theme outline colour, and that level also gets no P badge further down.
    val tint = listOf(Color(0xFFE5484D), Color(0xFFE8A33A), Color(0xFF3E7BEA), colors.outlineVariant)[priority]
    // editable gates the inbox and date swipe actions. A task that is closed or is a recurrence
    // template keeps only delete, and only if onDelete is given.
    val editable = MobileWorkspaceRules.open(row.todo) && !MobileWorkspaceRules.recurrenceTemplate(row.todo)
    // Actions revealed behind the card when it is swiped to the left
    val actions = listOfNotNull(
        (if (editable && row.todo.parentId == null) onInbox else null)?.let { Triple("移回\n收集箱", colors.primary, it) },
        (if (editable) onDate else null)?.let { Triple("改日期", Color(0xFF3E7BEA), it) },
        onDelete?.let { Triple("删除", Color(0xFFE5484D), it) },
    )
    val actionWidth = 68.dp
    // This is the full swipe distance in pixels. For example, three actions at density 2.0 give 68
    // × 2 × 3 = 408 px. With no actions it is 0, and the drag handler is not installed.
    val maxOffset = with(density) { actionWidth.toPx() } * actions.size
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(miniDp(34)))) {
        // The action layer is composed only while the card is shifted left, so an unswiped card
        // has nothing behind it.
        if (actions.isNotEmpty() && offset < 0f) {
            Box(Modifier.matchParentSize(), contentAlignment = Alignment.CenterEnd) {
                // The outer box grows with the swipe distance and clips its contents. The inner
                // row keeps its full required width and is aligned to the end. As a result, the
                // buttons appear to slide in from the right edge instead of being squeezed.
                Box(Modifier.width(with(density) { (-offset).toDp() }).fillMaxHeight().clipToBounds()) {
                    // The literal 68 here has to stay in step with actionWidth. Otherwise the row
                    // width and the button widths disagree.
                    Row(Modifier.requiredWidth((actions.size * 68).dp).fillMaxHeight().align(Alignment.CenterEnd)) {
                        for ((label, color, action) in actions) {
                            Box(
                                Modifier.width(actionWidth).fillMaxHeight().background(color)
                                    .clickable(enabled = !busy) { offset = 0f; action() },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(label, color = Color.White, fontSize = miniSp(25), textAlign = TextAlign.Center)
                            }
                        }
                    }
                }
            }
        }
        Surface(
            shape = RoundedCornerShape(miniDp(34)),
            color = colors.surface,
            border = BorderStroke(0.5.dp, colors.outlineVariant),
            modifier = Modifier.fillMaxWidth()
                .offset { IntOffset(offset.roundToInt(), 0) }
                .testTag("todo-${row.key}")
                .then(
                    if (actions.isEmpty()) Modifier
                    else Modifier.pointerInput(row.key, maxOffset, busy) {
                        detectHorizontalDragGestures(
                            onDragEnd = { offset = if (offset <= -maxOffset * 0.42f) -maxOffset else 0f },
                            onDragCancel = { offset = 0f },
                            onHorizontalDrag = { _, amount ->
                                if (!busy) offset = (offset + amount).coerceIn(-maxOffset, 0f)
                            },
                        )
                    }
                )
                .combinedClickable(onLongClick = { menu = true }, onClick = { if (offset == 0f) onOpen() else offset = 0f }),
        ) {
            Column(Modifier.padding(horizontal = miniDp(28), vertical = miniDp(26))) {
                Row(verticalAlignment = Alignment.Top) {
                    MiniTaskCheck(done, !busy, row.todo.title, if (done) Color(0xFF167B64) else tint, onToggle)
                    Column(Modifier.weight(1f).padding(start = miniDp(12)), verticalArrangement = Arrangement.spacedBy(miniDp(6))) {
                        // Pinned tasks get a fixed prefix added before the title.
                        Text(
                            (if (MobileWorkspaceRules.pinned(row.todo)) "置顶 · " else "") + row.todo.title,
                            fontSize = miniSp(30), lineHeight = miniSp(42),
                            fontWeight = if (ended) FontWeight.Medium else FontWeight.SemiBold,
                            color = if (ended) colors.onSurfaceVariant else colors.onSurface,
                            textDecoration = if (ended) TextDecoration.LineThrough else null,
                        )
                        // Tags are shown each with a leading # and joined by a middle dot. The
                        // reminder badge is computed only for tasks that are not ended. A blank
                        // string from either one hides that element, and the FlowRow is skipped
                        // when both are blank.
                        val tags = row.todo.recordingTags.joinToString(" · ") { "#$it" }
                        val remind = if (!ended) MobileTodoGentleReminderRules.formatUpcomingRemindBadge(row.todo.remindAt) else ""
                        if (tags.isNotBlank() || remind.isNotBlank()) {
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                if (tags.isNotBlank()) Text(tags, fontSize = miniSp(23), color = colors.onSurfaceVariant)
                                if (remind.isNotBlank()) Surface(shape = RoundedCornerShape(999.dp), color = colors.primary.copy(alpha = 0.1f)) {
                                    Text(remind, Modifier.padding(horizontal = 6.dp, vertical = 1.dp), color = colors.primary, fontSize = miniSp(22))
                                }
                            }
                        }
                    }
                    // The badge shows a 1-based label, so priority 0 becomes P1, and it uses the
                    // same tint as the check circle.
                    if (!ended && priority < 3) Surface(shape = RoundedCornerShape(miniDp(20)), color = tint.copy(alpha = 0.1f)) {
                        Text("P${priority + 1}", Modifier.padding(horizontal = miniDp(14), vertical = miniDp(4)), color = tint, fontSize = miniSp(22))
                    }
                }
                if (row.children.isNotEmpty()) {
                    // completed counts the subtasks whose status is COMPLETED. Other closed states
                    // do not count toward progress.
                    val completed = row.children.count { it.safeStatus == TodoStatus.COMPLETED }
                    Row(Modifier.fillMaxWidth().heightIn(min = 44.dp).clickable { expanded = !expanded }, verticalAlignment = Alignment.CenterVertically) {
                        Icon(if (expanded) Icons.Outlined.ExpandMore else Icons.Outlined.ChevronRight, null, Modifier.size(miniDp(28)), tint = colors.primary)
                        Text("子任务 $completed/${row.children.size}", Modifier.weight(1f), color = colors.primary, fontSize = miniSp(24))
                        Text(if (expanded) "收起" else "展开", color = colors.primary, fontSize = miniSp(24))
                    }
                    // The isNotEmpty guard above keeps the divisor non-zero. For example, 2 of 5
                    // completed gives progress 0.4.
                    if (!ended) LinearProgressIndicator(
                        progress = completed.toFloat() / row.children.size,
                        modifier = Modifier.fillMaxWidth().height(miniDp(10)).clip(RoundedCornerShape(miniDp(6))),
                        color = colors.primary, trackColor = colors.surfaceVariant,
                    )
                    if (expanded) {
                        // Id of the child whose delete is waiting for confirmation
                        var pendingDelete by remember(row.key) { mutableStateOf<Int?>(null) }
                        for (child in row.children) {
                            // Tapping anywhere on a subtask row opens that subtask. Each subtask's
                            // controls are disabled individually through childBusy, not through
                            // busy.
                            Row(Modifier.fillMaxWidth().clickable { onChild(child) }.heightIn(min = 52.dp), verticalAlignment = Alignment.CenterVertically) {
                                MiniTaskCheck(child.safeStatus == TodoStatus.COMPLETED, child.id !in childBusy, child.title, colors.primary) { onChildToggle(child) }
                                Text(
                                    child.title, Modifier.weight(1f).padding(horizontal = miniDp(12)),
                                    color = if (child.safeStatus == TodoStatus.COMPLETED) colors.onSurfaceVariant else colors.onSurface,
                                    fontSize = miniSp(27),
                                    textDecoration = if (child.safeStatus == TodoStatus.COMPLETED) TextDecoration.LineThrough else null,
                                )
                                // Delete works in two steps. The trash icon marks a subtask as
                                // pending, and that subtask's trailing controls are then replaced
                                // by confirm and cancel buttons. Only one subtask can be pending
                                // at a time.
                                if (pendingDelete == child.id && onChildDelete != null) {
                                    // Confirm clears the pending state before calling
                                    // onChildDelete. Cancel stays enabled even while that subtask
                                    // is busy.
                                    TextButton({ pendingDelete = null; onChildDelete(child) }, enabled = child.id !in childBusy, contentPadding = PaddingValues(horizontal = 6.dp, vertical = 2.dp)) {
                                        Text("删除")
                                    }
                                    TextButton({ pendingDelete = null }, contentPadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp)) {
                                        Text("取消")
                                    }
                                } else {
                                    // The focus button is offered only for subtasks that are still
                                    // open, and only when onChildFocus is supplied.
                                    if (MobileWorkspaceRules.open(child) && onChildFocus != null) {
                                        TextButton(
                                            { onChildFocus(child) },
                                            Modifier.semantics { contentDescription = "专注 ${child.title}" },
                                            enabled = child.id !in childBusy,
                                            contentPadding = PaddingValues(4.dp),
                                        ) { Text("专注") }
                                    }
                                    if (onChildDelete != null) {
                                        IconButton({ pendingDelete = child.id }, Modifier.size(34.dp), enabled = child.id !in childBusy) {
                                            Icon(Icons.Outlined.Delete, "删除 ${child.title}", tint = colors.onSurfaceVariant)
                                        }
                                    }
                                    Icon(Icons.Outlined.ChevronRight, null, Modifier.size(miniDp(24)), tint = colors.onSurfaceVariant)
                                }
                            }
                        }
                    }
                }
                if (!ended) {
                    Spacer(Modifier.height(miniDp(20)))
                    Divider(thickness = 0.5.dp, color = colors.outlineVariant)
                    Row(Modifier.fillMaxWidth().padding(top = miniDp(6)), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Schedule, null, Modifier.size(miniDp(26)), tint = colors.onSurfaceVariant)
                        Spacer(Modifier.width(miniDp(8)))
                        // When the rules return no time text, the fallback label depends on
                        // whether the row has a day. A blank day and a non-blank day each get
                        // their own wording.
                        Text(
                            MobileWorkspaceRules.time(row.todo).ifBlank { if (row.day.isBlank()) "没定日期" else "随时" },
                            Modifier.weight(1f), color = colors.onSurfaceVariant, fontSize = miniSp(23),
                            maxLines = 2, overflow = TextOverflow.Ellipsis,
                        )
                        // The footer pin icon calls onMoveTop, not onPin. It is shown only when
                        // canPin allows it, which matches the menu item of the same kind.
                        if (onMoveTop != null && MobileWorkspaceRules.canPin(row.todo)) {
                            IconButton(onMoveTop, Modifier.size(40.dp, 44.dp), enabled = !busy) {
                                Icon(Icons.Outlined.PushPin, "置顶", tint = colors.onSurfaceVariant)
                            }
                        }
                        if (onMoveToday != null) {
                            IconButton(onMoveToday, Modifier.size(44.dp), enabled = !busy) {
                                Icon(Icons.Outlined.Today, "移到今天", tint = colors.onSurfaceVariant)
                            }
                        }
                        // The status label uses the primary colour only for IN_PROGRESS. Every
                        // other status is shown muted.
                        Text(
                            row.todo.safeStatus.displayName,
                            color = if (row.todo.safeStatus == TodoStatus.IN_PROGRESS) colors.primary else colors.onSurfaceVariant,
                            fontSize = miniSp(23),
                        )
                    }
                }
                // The menu is opened by a long press on the card. Setting alpha to 1 forces an
                // opaque background.
                DropdownMenu(menu, { menu = false }, Modifier.background(colors.surface.copy(alpha = 1f))) {
                    // Open stays enabled while busy. Every other menu item is disabled while busy.
                    DropdownMenuItem(text = { Text("打开") }, onClick = { menu = false; onOpen() })
                    DropdownMenuItem(text = { Text("专注") }, enabled = !busy, onClick = { menu = false; onFocus() })
                    if (onPin != null) DropdownMenuItem(text = { Text("置顶") }, enabled = !busy, onClick = { menu = false; onPin() })
                    if (onMoveTop != null && MobileWorkspaceRules.canPin(row.todo)) {
                        DropdownMenuItem(text = { Text("移到最前") }, enabled = !busy, onClick = { menu = false; onMoveTop() })
                    }
                    // The menu repeats the swipe actions, so they are also reachable without
                    // swiping. Line breaks are stripped from the labels because the two-line inbox
                    // label is laid out for the narrow swipe button.
                    for ((label, _, action) in actions) {
                        DropdownMenuItem(text = { Text(label.replace("\n", "")) }, enabled = !busy, onClick = { menu = false; action() })
                    }
                }
            }
        }
    }
}

// State accessors used by the todo card.

internal fun MobileTodoCardLambda19(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the same kind of Boolean state that `MobileTodoCardLambda19` reads.
 */
internal fun MobileTodoCardLambda20(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun MobileTodoCardLambda22(state: MutableState<Boolean>): Boolean = state.value

internal fun MobileTodoCardLambda23(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

/**
 * Reads `floatValue`, which returns a primitive Float without boxing.
 */
internal fun MobileTodoCardLambda25(state: MutableFloatState): Float = state.floatValue

// Tappable circular checkbox; filled with the given color and showing a check mark when done.
@Composable
internal fun MiniTaskCheck(
    done: Boolean,
    enabled: Boolean,
    title: String,
    color: Color,
    onToggle: () -> Unit
) {
    // The 44dp toggleable box is the touch target. Its `onValueChange` ignores the proposed value
    // and only calls `onToggle`. The accessibility label joins a fixed prefix with the title.
    Box(
        modifier = Modifier
            .size(44.dp)
            .toggleable(
                value = done,
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = { onToggle() }
            )
            .semantics(mergeDescendants = false) { contentDescription = "完成 $title" },
        contentAlignment = Alignment.Center
    ) {
        // The border is always drawn in `color`, so an undone task shows an empty ring and a done
        // task a filled disc.
        Surface(
            modifier = Modifier.size(miniDp(44)),
            shape = CircleShape,
            color = if (done) color else Color.Transparent,
            border = BorderStroke(2.dp, color)
        ) {
            // The check mark appears only when `done`, tinted white to stand out on the colored
            // fill.
            if (done) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Check, null, Modifier.size(miniDp(26)), tint = Color.White)
                }
            }
        }
    }
}

// Collapsible card for inbox items that have sat untouched; when expanded it lists at most 8
// of them with move, snooze and drop actions.
@Composable
internal fun MobileInboxStaleCard(
    items: List<MobileTodoGentleReminderRules.StaleInboxItem>,
    snoozeDays: Int,
    busyTodoIds: Set<Int>,
    onMoveToday: (Todo) -> Unit,
    onSnooze: (Todo) -> Unit,
    onDrop: (Todo) -> Unit
) {
    val scheme = MaterialTheme.colorScheme
    // The card starts expanded, and remember keeps the flag across recompositions. If the card
    // leaves composition and comes back, it opens expanded again.
    var expanded by remember { mutableStateOf(true) }
    // This one accent colour drives the translucent background (7% alpha), the border (24% alpha)
    // and the chevron tint, so changing it recolours the whole card consistently.
    val warm = Color(0xFFB45309)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp, bottom = 4.dp),
        shape = RoundedCornerShape(16.dp),
        color = warm.copy(alpha = 0.07f),
        border = BorderStroke(0.6.dp, warm.copy(alpha = 0.24f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(13.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The whole header row is clickable, not just the icon, so tapping either line of text
            // also toggles expansion.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expanded = !expanded },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // weight(1f) gives the text column all remaining width, which pushes the chevron
                // icon to the row's end.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // The count uses items.size, the full list, so it can exceed the rows shown.
                    // For example, 12 items show "12" in the header but only 8 rows.
                    Text(
                        "🪶 收集箱里有 ${items.size} 件事安静躺了一阵子",
                        color = scheme.onSurface,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "花半分钟帮大脑清一清？",
                        color = scheme.onSurfaceVariant,
                        fontSize = 11.5.sp
                    )
                }
                // The content description changes with the state, so accessibility services
                // announce the action the next tap will perform.
                Icon(
                    imageVector = if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                    contentDescription = if (expanded) "收起整理卡" else "展开整理卡",
                    modifier = Modifier.size(20.dp),
                    tint = warm
                )
            }

            if (expanded) {
                // take(8) caps the rows. With fewer items all of them show, and an empty list
                // leaves only the header, which then reports a count of 0.
                items.take(8).forEach { item ->
                    val busy = item.todo.id in busyTodoIds
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = scheme.surface.copy(alpha = 0.96f),
                        border = BorderStroke(0.5.dp, scheme.outlineVariant.copy(alpha = 0.55f))
                    ) {
                        // The arguments are positional, with snoozeDays after onSnooze, so this
                        // order must match staleItemContent's parameter list.
                        MobileInboxStaleCardItemContent(item, scheme, warm, busy, onMoveToday, onSnooze, snoozeDays, onDrop)()
                    }
                }
            }
        }
    }
}
