/*
 * The day planner: its entry point, the content it shows (candidate drawer, hour grid, draft
 * editor and block actions) and the timeline helpers that content uses.
 */
package com.almevio.android.ui.workspace

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.network.RecordQueryWindow
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.ui.recordedit.RecordEditScreen
import com.almevio.android.utils.TokenManager
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Screen entry point: builds and remembers the plan store, starts its load and dispose effects,
// and shows the dialog that hosts the plan content.
@Composable
fun MobilePlanScreen(
    day: String = MobileWorkspaceRules.today(),
    todoId: Int? = null,
    blockId: String? = null,
    onBack: () -> Unit,
    provided: MobilePlanStore? = null,
) {
    val context = LocalContext.current
    val tokenManager = remember { TokenManager(context) }
    // Keyed on all four inputs, so changing any of them builds a new store; the old store is
    // closed by the DisposableEffect below, since that effect is also keyed on store.
    val store = remember(day, todoId, blockId, provided) {
        provided ?: MobilePlanStore(
            day,
            engine = MobilePlanEngine(
                MobileSocialRemote(context),
                tokenManager::getToken,
            ),
            owner = tokenManager::getToken,
            records = { targetDay, token ->
                val range = RecordQueryWindow.resolve(targetDay, targetDay, overlap = true)
                val api = MobileNoticeRequests.api(token)
                val records = mutableListOf<TimeRecord>()
                var page = 1
                // Reads page by page, stopping at the last page or after 1000 pages.
                do {
                    val response = api.getRecords(
                        startDate = range.first,
                        endDate = range.second,
                        limit = 500,
                        page = page,
                        overlap = true,
                    )
                    val body = response.body()
                    // Data stays null if the body is missing, the HTTP call failed, or the success
                    // flag is false.
                    val data = if (body != null && response.isSuccessful && body.success) body.data else null
                    // A failure on any page throws IllegalStateException and ends the whole load,
                    // discarding pages already read.
                    check(data != null) {
                        "记录未能读取"
                    }
                    records += data.records
                    // With pagination.pages = 3, pages 1, 2 and 3 are fetched, then page becomes 4
                    // and the loop stops.
                    page += 1
                } while (page <= data.pagination.pages && page <= 1_000)
                records
            },
            preferredId = todoId,
            preferredBlock = blockId,
        )
    }
    val state by store.state.collectAsState()
    LaunchedEffect(store) { store.load() }
    DisposableEffect(store) { onDispose { store.close() } }
    MobileSocialAccountEffect { onBack() }
    // A dismiss request is ignored while the store reports saving.
    Dialog(
        onDismissRequest = { if (!state.saving) onBack() },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        MobileInputResize()
        MobilePlanContent(
            state = state,
            store = store,
            onBack = onBack,
        )
    }
}

/**
 * Reads everything it shows from `state` and never mutates it; every user action goes through a
 * `store` call or one of the local dialog flags declared below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobilePlanContent(
    state: MobilePlanState,
    store: MobilePlanStore,
    onBack: () -> Unit = {}
) {
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    val density = LocalDensity.current
    // Treats a font scale above 1.3 as large text, which switches several rows to stacked or
    // dropdown layouts and widens the hour labels.
    val large = density.fontScale > 1.3f
    // Scroll state of the time grid. It is shared with the drag handlers so they can auto-scroll
    // when the pointer leaves the visible area.
    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    // Whether the candidate drawer is expanded (116dp) or collapsed to its 34dp toggle strip. It
    // starts expanded.
    var drawer by remember { mutableStateOf(true) }
    var sourceMenu by remember { mutableStateOf(false) }
    // Root-coordinate bounds of the full 1728dp grid. Its top moves as the grid scrolls, so
    // subtracting it from a root pointer y gives the offset inside the grid regardless of scroll.
    val gridBoundsState = remember { mutableStateOf(Rect.Zero) }
    var gridBounds by gridBoundsState
    // Root-coordinate bounds of the visible grid area. Drag handlers compare pointer y with its
    // top and bottom to decide when to auto-scroll.
    val viewportState = remember { mutableStateOf(Rect.Zero) }
    var viewport by viewportState
    // 每分钟对应的像素高度（一小时 72dp）
    val minutePx = with(density) { 72.dp.toPx() } / 60f
    // True while any drag gesture on this screen is in progress. Both vertical scroll containers
    // are disabled while it is set, so a drag is not also read as a scroll.
    val activeDragState = remember { mutableStateOf(false) }
    var activeDrag by activeDragState
    // Root bounds of the draft preview. Only its height is used, to tell the bottom resize handle
    // apart from the body.
    var previewBounds by remember { mutableStateOf(Rect.Zero) }
    // Block whose action dialog is open. Null means no dialog is shown.
    var action by remember { mutableStateOf<MobilePlanBlock?>(null) }
    // Id of the record being edited in the full-width record dialog. Null hides that dialog.
    var record by remember { mutableStateOf<Int?>(null) }
    var supplement by remember { mutableStateOf<MobilePlanBlock?>(null) }
    var detail by remember { mutableStateOf<MobileTaskRow?>(null) }
    val tokenManager = remember { TokenManager(context) }
    // Timer store fetched once per composition and used by the "start timing" action in the block
    // dialog.
    val timer = remember { MobileOpenRecordStore.get(context) }
    // Runs again when the day changes or loading finishes. The scroll only happens once data is
    // loaded, because the grid is not composed while the spinner or error card is showing.
    LaunchedEffect(state.day, state.loaded) {
        // 504dp is seven 72dp hour rows, so each loaded day opens with the 07:00 row at the top.
        if (state.loaded) scroll.scrollTo(with(density) { 504.dp.roundToPx() })
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .systemBarsPadding()
            .imePadding(),
        verticalArrangement = Arrangement.Top
    ) {
        // Refresh is disabled while saving, and the page bar receives the same not-saving flag.
        MiniPageBar("安排待办", onBack, !state.saving) {
            IconButton(onClick = { store.load() }, enabled = !state.saving) { Icon(Icons.Outlined.Refresh, "刷新") }
        }
        // Visibility flag for the date picker. Only confirming the picker changes the day;
        // dismissing it just hides it.
        var planDatePicker by remember { mutableStateOf(false) }
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Previous and next arrows both pass a day offset of -1 or +1 from the current day to
            // `changeDay`. All day navigation is blocked while a save is in progress.
            IconButton(onClick = { store.changeDay(MobileWorkspaceRules.addDays(state.day, -1)) }, enabled = !state.saving) { Icon(Icons.Outlined.ChevronLeft, null) }
            TextButton(
                onClick = { planDatePicker = true },
                modifier = Modifier.weight(1f),
                enabled = !state.saving
            ) { Text(state.day, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            IconButton(onClick = { store.changeDay(MobileWorkspaceRules.addDays(state.day, +1)) }, enabled = !state.saving) { Icon(Icons.Outlined.ChevronRight, null) }
            // The shortcut back to today is shown only when another day is displayed.
            if (state.day != MobileWorkspaceRules.today()) {
                TextButton(onClick = { store.changeDay(MobileWorkspaceRules.today()) }, enabled = !state.saving) { Text("今天") }
            }
        }
        // On confirm, the picker is hidden before `changeDay` is called with the chosen day.
        if (planDatePicker) TimarkinDatePickerDialog(
            selectedDay = state.day,
            onDismiss = { planDatePicker = false },
            onConfirm = { planDatePicker = false; store.changeDay(it) }
        )
        // The spinner replaces the content only for the first load. Later reloads leave the
        // existing grid on screen because `loaded` is already true.
        if (state.loading && !state.loaded) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else if (state.error != null) {
            // An error replaces the whole planning area. Its retry button calls the same `load` as
            // the refresh button.
            Column(Modifier.padding(20.dp)) { MobileErrorCard(state.error, store::load) }
        }
        else {
            // The drawer and the grid share the remaining height; the grid column takes whatever
            // width the drawer leaves.
            Row(Modifier.weight(1f)) {
                // The drawer width toggles between 116dp and 34dp. In the collapsed state only the
                // toggle button remains.
                Column(
                    Modifier
                        .width(if (drawer) 116.dp else 34.dp)
                        .fillMaxHeight()
                        .background(colors.surfaceVariant.copy(alpha = 0.70f))
                ) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        if (drawer) Text("待安排", Modifier.weight(1f).padding(start = 8.dp), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        IconButton(onClick = { drawer = !drawer }, Modifier.size(34.dp)) {
                            Icon(
                                if (drawer) Icons.Outlined.ChevronLeft else Icons.Outlined.ChevronRight,
                                if (drawer) "收起待安排列表" else "展开待安排列表",
                                Modifier.size(18.dp)
                            )
                        }
                    }
                    // Source switcher, subtask filter, search and candidate list exist only while
                    // the drawer is expanded.
                    if (drawer) {
                        // Pairs of source key and label. `state.source` is matched against these
                        // keys, so it must be one of "day", "inbox" or "all".
                        val sources = listOf("day" to "当天", "inbox" to "收集箱", "all" to "全部")
                        // Normal text shows the three sources as equal-width segments with the
                        // active one filled. Large text collapses them into a dropdown, since
                        // three labels no longer fit in 116dp.
                        if (!large) {
                            Row {
                                for ((key, label) in sources) {
                                    Surface(
                                        onClick = { store.source(key) },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(8.dp),
                                        color = if (state.source == key) colors.primary else Color.Transparent
                                    ) {
                                        Text(
                                            label,
                                            Modifier.padding(vertical = 10.dp),
                                            color = if (state.source == key) Color.White else colors.onSurface,
                                            fontSize = 11.sp,
                                            textAlign = TextAlign.Center,
                                            maxLines = 1
                                        )
                                    }
                                }
                            }
                        } else Box {
                            TextButton(onClick = { sourceMenu = true }, modifier = Modifier.fillMaxWidth()) {
                                // Labels the button with the active source. `first` throws if
                                // `state.source` matches no key in the list.
                                Text(sources.first { it.first == state.source }.second, maxLines = 1)
                                Icon(Icons.Outlined.ExpandMore, "选择待办来源")
                            }
                            DropdownMenu(
                                expanded = sourceMenu,
                                onDismissRequest = { sourceMenu = false },
                                modifier = Modifier.background(colors.surface.copy(alpha = 1f))
                            ) {
                                sources.forEach { (key, label) ->
                                    DropdownMenuItem(
                                        text = { Text(label) },
                                        onClick = { sourceMenu = false; store.source(key) }
                                    )
                                }
                            }
                        }
                        // 收集箱以外的来源可切换「仅显示子任务」
                        if (state.source != "inbox") {
                            // The "subtasks only" toggle applies to the day and all sources; it is
                            // hidden for the inbox source. The outer padding sits outside the
                            // click area and the inner padding inside it, which enlarges the touch
                            // target.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 6.dp, vertical = 2.dp)
                                    .testTag("plan-subtasks-toggle")
                                    .clickable { store.toggleSubtasks() }
                                    .padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                Icon(
                                    imageVector = if (state.showSubtasks) Icons.Outlined.CheckBox else Icons.Outlined.CheckBoxOutlineBlank,
                                    contentDescription = if (state.showSubtasks) "已勾选仅显示子任务" else "未勾选仅显示子任务",
                                    modifier = Modifier.size(16.dp),
                                    tint = if (state.showSubtasks) colors.primary else colors.onSurfaceVariant
                                )
                                Text(
                                    "仅显示子任务",
                                    color = if (state.showSubtasks) colors.primary else colors.onSurfaceVariant,
                                    fontSize = 11.sp,
                                    fontWeight = if (state.showSubtasks) FontWeight.SemiBold else FontWeight.Normal,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                        // Every keystroke is sent to `store.search`, and the field shows
                        // `state.query` back, so the store owns the text.
                        OutlinedTextField(
                            value = state.query,
                            onValueChange = { store.search(it) },
                            modifier = Modifier.fillMaxWidth().padding(5.dp).testTag("plan-query"),
                            textStyle = TextStyle(fontSize = 12.sp),
                            placeholder = { Text("搜索", fontSize = 12.sp) },
                            singleLine = true
                        )
                        // The hint switches by priority. A draft with no selected task asks the
                        // user to pick a task first. Large text drops the long-press wording,
                        // otherwise both tap and long-press dragging are mentioned.
                        Text(
                            when {
                                state.draft != null && state.selectedId == null -> "点选任务关联时段"
                                large -> "点选或拖入"
                                else -> "点选或长按拖入"
                            },
                            modifier = Modifier.padding(8.dp),
                            fontSize = 11.sp,
                            color = colors.onSurfaceVariant,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        // 候选待办纵向滚动列表；拖动时暂停滚动
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .verticalScroll(rememberScrollState(), enabled = !activeDrag)
                                .padding(horizontal = 5.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // The empty message explains why the list is empty, in priority order:
                            // an active search, then the subtask filter outside the inbox, then
                            // the generic "switch source" hint.
                            if (state.candidateEntries.isEmpty()) {
                                Text(
                                    when {
                                        state.query.isNotBlank() -> "没有符合搜索的待办"
                                        state.showSubtasks && state.source != "inbox" -> "暂无待安排子任务"
                                        else -> "暂无待办，可切换来源"
                                    },
                                    Modifier.padding(8.dp),
                                    fontSize = 12.sp
                                )
                            }
                            // Each card keeps its own root bounds and a running pointer position.
                            // Both are keyed by task id so they follow the task when the list
                            // reorders.
                            state.candidateEntries.forEach { entry ->
                                val task = entry.task
                                // Card bounds in root coordinates, used to turn the drag's local
                                // start offset into a root position comparable with `gridBounds`
                                // and `viewport`.
                                var bounds by remember(task.id) { mutableStateOf(Rect.Zero) }
                                var pointer by remember(task.id) { mutableStateOf(Offset.Zero) }
                                // The selected card is tinted with the primary container colour;
                                // tapping or starting a drag selects it.
                                val isSelected = state.selectedId == task.id
                                // The card is disabled when the state is not ready. The drag
                                // detector is keyed on `ready`, so it restarts whenever that flag
                                // flips.
                                Surface(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .testTag("plan-task-${task.id}")
                                        .onGloballyPositioned {
                                            bounds = Rect(
                                                it.positionInRoot(),
                                                Size(it.size.width.toFloat(), it.size.height.toFloat())
                                            )
                                        }
                                        .pointerInput(task.id, state.ready) {
                                            // 长按候选卡拖入时间网格
                                            detectDragGesturesAfterLongPress(
                                                onDragStart = { offset ->
                                                    pointer = bounds.topLeft + offset
                                                    activeDrag = true
                                                    store.select(task.id!!)
                                                },
                                                onDragEnd = { activeDrag = false },
                                                onDragCancel = { activeDrag = false },
                                                onDrag = { change, amount ->
                                                    change.consume()
                                                    pointer += amount
                                                    if (pointer.y < viewport.top || pointer.y > viewport.bottom) {
                                                        // Auto-scroll moves the grid by the same vertical
                                                        // delta as the finger while the pointer is above or
                                                        // below the visible grid.
                                                        scope.launch { scroll.scrollBy(amount.y) }
                                                    }
                                                    if (gridBounds.contains(pointer)) {
                                                        // Root pointer y minus the grid's root top gives the
                                                        // offset inside the scrolled grid. For example, with
                                                        // 2.4px per minute, a grid top at -500 and a pointer
                                                        // at 220, the result is 720 / 2.4 = 300, which is
                                                        // 05:00.
                                                        val minute = ((pointer.y - gridBounds.top) / minutePx).roundToInt()
                                                        // The proposed range starts at the pointer minute
                                                        // and spans the task's duration from
                                                        // `MobilePlanRules`. It is re-sent on every move
                                                        // while the pointer stays over the grid.
                                                        store.editRange(MobilePlanRange(minute, minute + MobilePlanRules.duration(task)))
                                                    }
                                                }
                                            )
                                        },
                                    enabled = state.ready,
                                    shape = RoundedCornerShape(10.dp),
                                    color = if (isSelected) colors.primaryContainer else colors.surface,
                                    onClick = { store.select(task.id!!) }
                                ) {
                                    Column(Modifier.padding(9.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                                        Text(entry.displayTitle, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                        // The card subtitle is chosen in order. A subtask shows
                                        // its parent title, a parent whose subtask matched the
                                        // search shows that subtask, and any other parent shows
                                        // its subtask count. Otherwise nothing is shown.
                                        if (entry.isSubtask && !entry.parentTitle.isNullOrBlank()) {
                                            Text(
                                                "子任务 · ${entry.parentTitle}",
                                                fontSize = 10.sp,
                                                color = colors.primary.copy(alpha = 0.85f),
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis
                                            )
                                        } else if (!entry.isSubtask && !entry.matchedSubtaskTitle.isNullOrBlank()) {
                                            // 搜索命中子任务时，在父任务卡上显示命中的子任务标题
                                            Text(
                                                "命中子任务 · ${entry.matchedSubtaskTitle}",
                                                fontSize = 10.sp,
                                                color = colors.primary,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis
                                            )
                                        } else if (!entry.isSubtask && entry.subtaskTotal > 0) {
                                            Text("含 ${entry.subtaskTotal} 个子任务", fontSize = 10.sp, color = colors.onSurfaceVariant, maxLines = 1)
                                        }
                                        Spacer(Modifier.height(2.dp))
                                        val taskDate = task.taskDate
                                        // Tasks without a date are labelled as inbox items. Dated
                                        // tasks show how many blocks on this day belong to them,
                                        // counting only blocks with no linked record.
                                        Text(
                                            if (taskDate.isNullOrBlank()) "收集箱" else "已排 ${state.blocks.count { it.todoId == task.id && it.record == null }} 段",
                                            fontSize = 10.sp,
                                            color = colors.onSurfaceVariant
                                        )
                                        // Estimated duration of the task, taken from the same rule
                                        // that sizes the range when the card is dropped on the
                                        // grid.
                                        Text(
                                            miniDuration(MobilePlanRules.duration(task).toDouble()),
                                            fontSize = 10.sp,
                                            color = colors.primary
                                        )
                                    }
                                }
                            }
                            // Bottom spacer so the last card is not flush with the drawer edge
                            // when the list is scrolled to the end.
                            Spacer(Modifier.height(16.dp))
                        }
                    }

                }
                // The grid column takes the width the drawer leaves and stacks a hint line, the
                // scrollable grid, and the draft panel when there is one.
                Column(Modifier.weight(1f)) {
                    Text(
                        text = if (state.recordNotice.isBlank()) {
                            if (state.selected == null) "长按空白选时段" else "点刻度放下「${state.selected!!.title}」"
                        } else {
                            state.recordNotice
                        },
                        Modifier
                            .fillMaxWidth()
                            .height(38.dp)
                            .padding(6.dp),
                        fontSize = 11.sp,
                        color = colors.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // 时间网格：24 小时按比例展开，内部独立纵向滚动
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .testTag("plan-viewport")
                            .onGloballyPositioned { viewport = it.boundsInRoot() }
                    ) {
                        Box(
                            Modifier
                                .fillMaxSize()
                                .verticalScroll(scroll, enabled = !activeDrag)
                        ) {
                            // The grid is 24 × 72dp = 1728dp tall, so 1 minute = 1.2dp. Every
                            // offset and height below uses that 1.2 factor, and it matches
                            // `minutePx`.
                            BoxWithConstraints(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(1728.dp)
                                    .testTag("plan-grid")
                                    .onGloballyPositioned {
                                        // Bounds are rebuilt from the root position and measured
                                        // pixel size, so they track the current scroll offset
                                        // after every layout pass.
                                        gridBounds = Rect(
                                            it.positionInRoot(),
                                            Size(it.size.width.toFloat(), it.size.height.toFloat())
                                        )
                                    }
                                    .pointerInput(state.day, state.ready) {
                                        // 短按落笔；长按空白处并拖动，选出一段时间
                                        awaitEachGesture {
                                            detectLongPressDrag(store, minutePx, activeDragState, gridBoundsState, scope, viewportState, scroll)
                                        }
                                    }
                            ) {
                                // Width of the hour-label gutter. Blocks and drafts are offset by
                                // it so they start after the labels.
                                val labelWidth = if (large) 56.dp else 36.dp
                                // Width of the lane that holds blocks, pending segments and the
                                // draft.
                                val laneWidth = maxWidth - labelWidth
                                Column {
                                    // One 72dp row per hour, each split into four 18dp quarter
                                    // rows, which are 15 minutes each.
                                    for (hour in 0..23) {
                                        Box(Modifier.fillMaxWidth().height(72.dp)) {
                                            Text(
                                                "%02d:00".format(hour),
                                                Modifier.width(labelWidth).padding(top = 2.dp),
                                                color = colors.onSurfaceVariant,
                                                fontSize = 10.sp,
                                                softWrap = false,
                                                maxLines = 1
                                            )
                                            Column(Modifier.padding(start = labelWidth)) {
                                                for (quarter in 0 until 4) {
                                                    Box(Modifier.fillMaxWidth().height(18.dp)) {
                                                        // The first quarter line of each hour is drawn at
                                                        // 1dp and the others at 0.5dp, so hour boundaries
                                                        // stand out.
                                                        Divider(
                                                            thickness = if (quarter == 0) 1.dp else 0.5.dp,
                                                            color = colors.outlineVariant
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Overlap layout from the rules: a map from block key to (column
                                // index, column count) among blocks that overlap.
                                val columns = MobilePlanRules.columns(state.blocks)
                                for (block in state.blocks) {
                                    // Blocks missing from the map fall back to column 0 of 1 and
                                    // take the full lane.
                                    val (column, count) = columns[block.key] ?: (0 to 1)
                                    // For example, column 1 of 3 in a 240dp lane with a 36dp
                                    // gutter gives 240 / 3 × 1 + 36 = 116dp from the left.
                                    val left = (column / count.toFloat()) * laneWidth + labelWidth
                                    // Each column gets an equal share of the lane, but never less
                                    // than 42dp, so narrow splits can overlap neighbours rather
                                    // than become unreadable.
                                    val blockWidth = (laneWidth / count).coerceAtLeast(42.dp)
                                    var dragOffset by remember(block.key) { mutableStateOf(Offset.Zero) }
                                    // Accumulated vertical drag in pixels for this block. It is
                                    // reset when a drag starts, ends or is cancelled.
                                    var dragDelta by remember(block.key) { mutableFloatStateOf(0f) }
                                    // Blocks with a linked record use a fixed colour; plain plan
                                    // blocks use the theme primary.
                                    val tone = if (block.record != null) Color(0xFF16A37F) else colors.primary
                                    // The fill is the opaque surface colour blended 14% toward the
                                    // tone, so the block tint follows its border tone.
                                    val fill = lerp(colors.surface.copy(alpha = 1f), tone, 0.14f)
                                    // Height is 1.2dp per minute with a 24dp floor. A 30-minute
                                    // block is 36dp, while a 10-minute block would be 12dp and is
                                    // raised to 24dp.
                                    val blockHeight = ((block.range.last - block.range.first) * 1.2f).dp.coerceAtLeast(24.dp)
                                    // A tap opens the action dialog for this block. The long-press
                                    // drag below is attached only to movable blocks.
                                    Surface(
                                        onClick = { action = block },
                                        modifier = Modifier
                                            .offset(left, (block.range.first * 1.2f).dp)
                                            .width(blockWidth - 2.dp)
                                            .height(blockHeight)
                                            .testTag("plan-block-${block.key}")
                                            .then(
                                                if (!block.movable) Modifier
                                                else Modifier.pointerInput(block.key, state.ready) {
                                                    // The shift is reported only on release, as whole
                                                    // minutes. For example, 60px at 2.4px per minute is
                                                    // 25 minutes. Cancelling discards the accumulated
                                                    // delta without calling the store.
                                                    detectDragGesturesAfterLongPress(
                                                        onDragStart = { dragDelta = 0f; activeDrag = true },
                                                        onDragEnd = {
                                                            activeDrag = false
                                                            store.moveBlock(block, (dragDelta / minutePx).roundToInt())
                                                            dragDelta = 0f
                                                        },
                                                        onDragCancel = { activeDrag = false; dragDelta = 0f },
                                                        onDrag = { change, amount -> change.consume(); dragDelta += amount.y }
                                                    )
                                                }
                                            ),
                                        shape = RoundedCornerShape(6.dp),
                                        color = fill,
                                        border = BorderStroke(0.75.dp, tone.copy(alpha = 0.5f))
                                    ) {
                                        Column(Modifier.fillMaxWidth().height(blockHeight).padding(4.dp)) {
                                            Text(block.title, color = tone, fontSize = 10.sp, overflow = TextOverflow.Ellipsis)
                                        }
                                    }
                                }
                                // Pending segments are drawn as outlined boxes across the full
                                // lane. The segment at `editingIndex` is skipped because it is
                                // shown as the draft instead.
                                state.pending.forEachIndexed { index, range ->
                                    if (index != state.editingIndex) {
                                        // Tapping a pending segment makes it the one being edited.
                                        // These boxes are at least 18dp tall.
                                        Surface(
                                            onClick = { store.chooseSegment(index) },
                                            modifier = Modifier
                                                .offset(labelWidth, (range.first * 1.2f).dp)
                                                .width(laneWidth - 4.dp)
                                                .height(((range.last - range.first) * 1.2f).dp.coerceAtLeast(18.dp)),
                                            shape = RoundedCornerShape(6.dp),
                                            color = colors.primary.copy(alpha = 0.2f),
                                            border = BorderStroke(1.dp, colors.primary)
                                        ) {
                                            Text(range.label, Modifier.padding(4.dp), fontSize = 10.sp)
                                        }
                                    }
                                }
                                // The draft is drawn after blocks and segments, so it sits on top
                                // of them in the grid.
                                state.draft?.let { draft ->
                                    val handle = with(density) { 16.dp.toPx() }
                                    // The 30dp minimum height keeps 14dp of body above the 16dp
                                    // resize handle, so both move and resize stay reachable on
                                    // very short drafts.
                                    Surface(
                                        modifier = Modifier
                                            .offset(labelWidth, (draft.first * 1.2f).dp)
                                            .width(laneWidth - 4.dp)
                                            .height(((draft.last - draft.first) * 1.2f).dp.coerceAtLeast(30.dp))
                                            .testTag("plan-preview")
                                            .onGloballyPositioned {
                                                previewBounds = Rect(
                                                    it.positionInRoot(),
                                                    Size(it.size.width.toFloat(), it.size.height.toFloat())
                                                )
                                            }
                                            .pointerInput(state.day, state.selectedId, state.editingIndex, state.ready) {
                                                // 拖动预览段：底部把手调整长度，其余位置整体平移，每 15 分钟一格
                                                awaitEachGesture {
                                                    // The default `awaitFirstDown` only reacts to
                                                    // unconsumed downs, so a press on the preview begins
                                                    // a move or resize at once, without a long press.
                                                    val down = awaitFirstDown()
                                                    // A down in the bottom 16dp of the preview resizes
                                                    // it. Any other position moves the whole draft.
                                                    val resize = down.position.y > previewBounds.height - handle
                                                    activeDrag = true
                                                    // Pixels dragged but not yet turned into 15-minute
                                                    // nudges. The remainder is carried between move
                                                    // events.
                                                    var moved = 0f
                                                    try {
                                                        drag(down.id) { change ->
                                                            change.consume()
                                                            moved += change.positionChange().y
                                                            // One nudge per 15 minutes of finger travel. At
                                                            // 2.4px per minute the step is 36px.
                                                            val step = 15 * minutePx
                                                            // The loops let one fast move emit several nudges.
                                                            // For example, 80px gives two "later" or "longer"
                                                            // nudges and keeps 8px for the next event.
                                                            while (moved >= step) {
                                                                store.nudge(if (resize) "longer" else "later")
                                                                moved -= step
                                                            }
                                                            // Upward travel mirrors this with "earlier" or
                                                            // "shorter" nudges, so direction changes cancel out
                                                            // through the shared `moved` total.
                                                            while (moved <= -step) {
                                                                store.nudge(if (resize) "shorter" else "earlier")
                                                                moved += step
                                                            }
                                                        }
                                                    } finally {
                                                        // Re-enables scrolling even if the gesture is
                                                        // cancelled mid-drag.
                                                        activeDrag = false
                                                    }
                                                }
                                            },
                                        shape = RoundedCornerShape(6.dp),
                                        color = colors.surface.copy(alpha = 1f),
                                        border = BorderStroke(2.dp, colors.primary)
                                    ) {
                                        Text(draft.label, Modifier.padding(4.dp), color = colors.primary, fontSize = 10.sp)
                                    }
                                }
                            }
                        }
                    }
                    // The action panel appears while there is a draft or any pending segment.
                    // Otherwise only a notice, if any, is shown in its place.
                    if (state.draft != null || state.pending.isNotEmpty()) {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .background(colors.surface.copy(alpha = 1f))
                                .padding(10.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            Text(state.selected?.title ?: "在左侧选择待办", fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            state.draft?.let { r ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The start and end times are buttons that open the `pick`
                                    // flow for the draft. The flag is false for the start button
                                    // and true for the end button.
                                    TextButton(
                                        onClick = { pickTime(r, context, store, false) },
                                        modifier = if (large) Modifier.weight(1f) else Modifier,
                                        enabled = state.ready,
                                        contentPadding = PaddingValues(3.dp)
                                    ) { Text(MobilePlanRules.clock(r.first), fontSize = 13.sp, softWrap = false, maxLines = 1) }
                                    Text("–")
                                    // The end time is shown from the draft's last minute,
                                    // formatted with the same `MobilePlanRules.clock` as the
                                    // start.
                                    TextButton(
                                        onClick = { pickTime(r, context, store, true) },
                                        modifier = if (large) Modifier.weight(1f) else Modifier,
                                        enabled = state.ready,
                                        contentPadding = PaddingValues(3.dp)
                                    ) { Text(MobilePlanRules.clock(r.last), fontSize = 13.sp, softWrap = false, maxLines = 1) }
                                    // With normal text, the end-of-day shortcut sits inline. It
                                    // sets the draft end to minute 1440 and keeps the start.
                                    if (!large) {
                                        TextButton(
                                            onClick = { store.editRange(r.copy(last = 1440)) },
                                            enabled = state.ready,
                                            contentPadding = PaddingValues(2.dp)
                                        ) { Text(MobilePlanRules.clock(1440), fontSize = 11.sp) }
                                    }
                                }
                                // With large text the time buttons share the row equally, and the
                                // end-of-day shortcut moves to its own full-width row.
                                if (large) {
                                    TextButton(
                                        onClick = { store.editRange(r.copy(last = 1440)) },
                                        modifier = Modifier.fillMaxWidth(),
                                        enabled = state.ready,
                                        contentPadding = PaddingValues(2.dp)
                                    ) { Text(MobilePlanRules.clock(1440), fontSize = 11.sp) }
                                }
                                // A 2×2 grid of 15-minute nudge buttons sends the same operation
                                // names as the draft drag gesture.
                                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    listOf(
                                        listOf("earlier" to "前移15", "later" to "后移15"),
                                        listOf("shorter" to "缩短15", "longer" to "延长15")
                                    ).forEach { ops ->
                                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                            ops.forEach { (op, title) ->
                                                Surface(
                                                    onClick = { store.nudge(op) },
                                                    modifier = Modifier.weight(1f),
                                                    enabled = state.ready,
                                                    shape = RoundedCornerShape(8.dp),
                                                    color = colors.primary.copy(alpha = 0.1f)
                                                ) {
                                                    Text(
                                                        title,
                                                        Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
                                                        color = if (state.ready) colors.primary else colors.onSurfaceVariant,
                                                        fontSize = 11.sp,
                                                        textAlign = TextAlign.Center,
                                                        softWrap = false,
                                                        maxLines = 1
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Chips for the other pending segments, each with a select button and
                            // a remove button. The row scrolls horizontally when there are many.
                            Row(Modifier.horizontalScroll(rememberScrollState())) {
                                state.pending.forEachIndexed { i, r ->
                                    if (i != state.editingIndex) {
                                        TextButton(onClick = { store.chooseSegment(i) }, enabled = state.ready) {
                                            Text(r.label, fontSize = 10.sp)
                                        }
                                        TextButton(
                                            onClick = { store.removeSegment(i) },
                                            enabled = state.ready,
                                            contentPadding = PaddingValues(1.dp)
                                        ) { Text("×", fontSize = 10.sp) }
                                    }
                                }
                            }
                            (state.draftError ?: state.notice.takeIf { it.isNotEmpty() })?.let {
                                // A draft validation error takes precedence over the general
                                // notice, and an empty notice shows nothing.
                                Text(it, color = colors.error, fontSize = 11.sp)
                            }
                            if (state.selected?.taskDate.isNullOrBlank() && state.selected != null) {
                                Text("保存后从收集箱移到当天", color = colors.onSurfaceVariant, fontSize = 10.sp)
                            }
                            // Secondary actions are shared between both layouts. Cancel ends an
                            // edit of an existing block or clears a new draft, depending on
                            // whether `state.editing` is set.
                            val secondary: @Composable RowScope.() -> Unit = {
                                TextButton(
                                    onClick = { store.cancelDraft() },
                                    enabled = !state.saving,
                                    contentPadding = PaddingValues(2.dp)
                                ) { Text("取消") }
                                if (state.editing == null && state.draft != null) {
                                    TextButton(
                                        onClick = { store.addSegment() },
                                        enabled = state.ready && state.selected != null && state.draftError == null,
                                        contentPadding = PaddingValues(2.dp)
                                    ) { Text("再加一段") }
                                }
                            }
                            // Large text stacks the secondary row above a full-width save button.
                            // Otherwise they share one row, with save taking the leftover width.
                            if (large) {
                                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp)) { secondary() }
                                saveButton(store, state, Modifier.fillMaxWidth())
                            } else {
                                Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                                    secondary()
                                    saveButton(store, state, Modifier.weight(1f))
                                }
                            }
                        }
                    } else if (state.notice.isNotBlank()) {
                        // With no draft or pending segments, a non-blank notice is shown in the
                        // primary colour in place of the panel.
                        Text(state.notice, Modifier.padding(12.dp), color = colors.primary, fontSize = 12.sp)
                    }
                }
            }
        }
    }
    // Dialogs are placed outside the main column and driven by local flags. Each action closes the
    // action dialog by clearing `action`.
    action?.let { b ->
        AlertDialog(
            onDismissRequest = { action = null },
            confirmButton = { TextButton(onClick = { action = null }) { Text("关闭") } },
            title = { Text(b.title) },
            text = {
                Column {
                    // Blocks with a record offer only record editing. Plan blocks get adjust,
                    // timer, supplement and detail actions instead.
                    if (b.record != null) {
                        TextButton(onClick = { record = b.record.id; action = null }) { Text("编辑记录") }
                    } else {
                        // The dialog is cleared before `editBlock`, so the adjust flow starts with
                        // the dialog already closing. Non-movable blocks show a disabled
                        // explanation instead.
                        TextButton(onClick = { action = null; store.editBlock(b) }, enabled = b.movable) {
                            Text(if (b.movable) "调整时段" else "时段不可调整")
                        }
                        TextButton(onClick = { timer.begin(b.title, b.todoId, state.day) { store.load() }; action = null }) { Text("开始计时") }
                        TextButton(onClick = { supplement = b; action = null }) { Text("补记") }
                        TextButton(onClick = { detail = state.taskRow(b.todoId); action = null }) { Text("待办详情") }
                    }
                }
            }
        )
    }
    // Closing the detail screen reloads the plan, since the task may have been edited there.
    detail?.let { row ->
        MobileTaskDetailScreen(row) { detail = null; store.load() }
    }
    // The record editor opens full width. One callback reloads the plan after closing; the other
    // only closes.
    record?.let { id ->
        Dialog(onDismissRequest = { record = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // `record` is cleared in both callbacks, so the dialog cannot stay open after the
            // editor finishes.
            RecordEditScreen(id, { record = null; store.load() }) { record = null }
        }
    }
    supplement?.let { b ->
        MobileSupplementDialog(
            day = MobilePlanRules.date(state.day, 720),
            start = b.start,
            end = b.end,
            initialContent = b.title,
            todoId = b.todoId,
            onDismiss = { supplement = null; store.load() },
            onSuccess = { supplement = null; store.load() }
        )
    }
}

// Timeline helpers for the plan screen: they turn pointer positions into minutes of the day,
// auto-scroll near viewport edges, edit a range's start or end through a time dialog, and render
// the save button. Every time value is a minute of the day from 0 to 1439, so the timeline and the
// picker use the same scale.
// Converts a pointer position to a minute of the day on the timeline.
internal fun pointerMinute(minuteHeight: Float, timelineBounds: MutableState<Rect>, position: Offset): Int =
    ((position.y - timelineBounds.value.top) / minuteHeight).toInt().coerceIn(0, 1439)

// Scrolls the timeline while the pointer is held near the top or bottom edge of the viewport.
internal fun edgeScroll(scope: CoroutineScope, viewportBounds: MutableState<Rect>, scroll: ScrollState, position: Offset) {
    // Each call scrolls once by 16 px, so it must be called repeatedly to keep scrolling; with a
    // viewport top of 100, a pointer y of 120 is inside the 40 px band and scrolls up.
    val dy = when {
        position.y < viewportBounds.value.top + 40 -> -16f
        position.y > viewportBounds.value.bottom - 40 -> 16f
        else -> 0f
    }
    if (dy != 0f) {
        scope.launch { scroll.scrollBy(dy) }
    }
}

private fun pickTime(range: MobilePlanRange, context: Context, store: MobilePlanStore, editEnd: Boolean) {
    // This keeps the picker at or before 23:59; an end of 1440 opens at 23:59, since 1439 / 60 =
    // 23 and 1439 % 60 = 59.
    val initial = if (editEnd) range.last.coerceAtMost(1439) else range.first
    TimePickerDialog(context, { _, hour, minute ->
        val value = hour * 60 + minute
        store.editRange(if (editEnd) range.copy(last = value) else range.copy(first = value))
    }, initial / 60, initial % 60, true).show()
}

@Composable
private fun saveButton(store: MobilePlanStore, state: MobilePlanState, modifier: Modifier) {
    // Saving requires readiness, a selection and a draft with no error.
    val enabled = state.ready && state.selected != null && state.draftError == null
    Button(
        onClick = store::save,
        modifier = modifier.heightIn(min = 48.dp).testTag("plan-save"),
        enabled = enabled,
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp)
    ) {
        Text(
            when {
                state.saving -> "保存中…"
                state.editing != null -> "保存调整"
                state.queue.size > 1 -> "保存 ${state.queue.size} 段"
                else -> "保存安排"
            },
            fontSize = 12.sp,
            softWrap = false,
            maxLines = 1
        )
    }
}
