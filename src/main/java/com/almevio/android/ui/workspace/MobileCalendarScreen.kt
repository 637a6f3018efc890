package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.recordedit.RecordEditScreen
import com.almevio.android.ui.todo.CreateTodoBottomSheet
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// 日历页：月格 + 选中日的任务与行程记录。
@Composable
fun MobileCalendarScreen(
    onBack: () -> Unit,
    onNative: () -> Unit,
    onMembership: () -> Unit,
) {
    // Distinct keys give two separate instances within the same owner, so month-range state and
    // single-day state never overwrite each other.
    val monthModel: MobileRangeViewModel = viewModel(key = "calendar-month")
    val dayModel: MobileWorkspaceViewModel = viewModel(key = "calendar-day")
    val month by monthModel.state.collectAsState()
    val day by dayModel.tasks.collectAsState()
    val record by dayModel.day.collectAsState()
    val today = remember { MobileWorkspaceRules.today() }
    // `selected` is an ISO day string; `take(7)` below keeps its year-month prefix, so
    // "YYYY-MM-DD" becomes "YYYY-MM".
    var selected by remember { mutableStateOf(today) }
    // 月导航独立于选中日期。
    var viewMonth by remember { mutableStateOf(selected.take(7)) }
    // 当前视图月的日期格。
    val monthCells = remember(viewMonth) { MobileCalendarRules.monthDays(viewMonth) }

    // refreshDay：重载选中日任务 + 当日记录；refreshMonth：重拉视图月的任务与记录。
    fun refreshDay() { dayModel.refreshTasks(day = selected); dayModel.refreshRecords(selected) }
    // Loads from day 01 of the viewed month to the last dated cell of the grid; milestones are
    // requested only for the month range.
    fun refreshMonth() { monthModel.load(start = "$viewMonth-01", end = monthCells.mapNotNull { it.date }.last(), includeTodos = true) }

    // Keyed on `viewMonth`, so it runs on first composition and again after every month switch.
    LaunchedEffect(viewMonth) { refreshMonth() }
    // 回到前台时刷新月格 + 选中日。
    MobileRefreshOnResume {
        refreshMonth(); refreshDay()
    }
    val recordVersion by MobileRecordEvents.version.collectAsState()
    // The `month.loaded` guard means record events only trigger reloads once month data exists,
    // not while the first load is still pending.
    LaunchedEffect(recordVersion) { if (month.loaded) { refreshMonth(); refreshDay() } } // 记录变更后刷新月格 + 当前日
    // Runs on first composition and on every change of selected day, including taps on the grid.
    LaunchedEffect(selected) { refreshDay() }
    // 待办变更后刷新月格。
    val todoVersion by MobileTodoEvents.version.collectAsState()
    LaunchedEffect(todoVersion) { if (month.loaded) refreshMonth() }

    // 有任务的日期 = 根任务任一周期命中该日（本地算）。
    val todoDays = remember(month.todos, monthCells) {
        val roots = month.todos.filter { it.parentId == null }
        monthCells.mapNotNull { it.date }.filter { d -> roots.any { MobileTodoEditorRules.occurs(it, d) } }.toSet()
    }
    // 有行程记录的日期（本地日）。
    val recordDays = remember(month.records) {
        // Records whose start time does not parse are dropped, so they never mark a day.
        month.records.mapNotNull { r -> MobileOverview.timestamp(r.startTime)?.let { MobileOverview.day(it) } }.toSet()
    }
    var showAdd by remember { mutableStateOf(false) }
    var showAddTodo by remember { mutableStateOf(false) }
    var detailTask by remember { mutableStateOf<MobileTaskRow?>(null) }
    // Holds the record id while the edit dialog is open; null means closed.
    var editingRecordId by remember { mutableStateOf<Int?>(null) } // 该日记录卡点一行→原地打开行程编辑

    // 选中日待办树：取该日根任务并排序。
    val todos = remember(day.days, selected) {
        // A selected day with no entry in `day.days` yields an empty list instead of failing.
        MobileWorkspaceRules.sorted(MobileWorkspaceRules.roots(day.days[selected].orEmpty()))
    }
    // 该日行程记录，锁定时为空；按开始升序。
    val dayRecords = remember(record.locked, record.records, selected) {
        // While records are locked, the day shows no records even if some were loaded.
        if (record.locked) emptyList()
        else record.records.filter { MobileOverview.timestamp(it.startTime)?.let(MobileOverview::day) == selected }.sortedBy { it.startTime }
    }
    // 「选中日」任务 + 记录混排按时间升序。
    val dayItems = remember(todos, dayRecords, selected) {
        (todos.map { Triple(MobileCalendarRules.todoStart(it, selected), it, null as TimeRecord?) } +
         dayRecords.map { Triple(MobileOverview.timestamp(it.startTime) ?: 0L, null as Todo?, it) })
            .sortedBy { it.first }
    }

    Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = { androidx.compose.material3.IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "返回") } },
                actions = {
                    androidx.compose.material3.IconButton(onClick = { refreshMonth(); refreshDay() }) { Icon(Icons.Filled.Refresh, contentDescription = "刷新") }
                    com.almevio.android.ui.me.MobileNativeIconButton(onNative)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The error row only appears while nothing has loaded yet. After a successful load,
            // the grid stays visible even if a later refresh fails.
            item {
                when {
                    !month.loaded && month.error != null -> MobileActionErrorRow(month.error.orEmpty(), month.loading) { refreshMonth(); refreshDay() } // 拉取失败给重试
                    !month.loaded -> MobileSimpleLine("正在加载日历")
                    // An empty cell list is treated as an invalid view month.
                    monthCells.isEmpty() -> MobileEmpty("视图", "日期不合法")
                    else -> MobileMonthGrid(viewMonth, monthCells, selected, todoDays, recordDays, {
                        // 点日期：选中该日并跟到该月。
                        selected = it; viewMonth = it.take(7)
                    },
                        onPrevMonth = { viewMonth = MobileCalendarRules.moveMonth(viewMonth, -1) },
                        onNextMonth = { viewMonth = MobileCalendarRules.moveMonth(viewMonth, 1) })
                }
            }
            // Both add actions only raise flags; the matching dialog or sheet is drawn after the
            // Scaffold.
            item { MobileCalendarToolbar(showAdd = { showAddTodo = true }, showAddRecord = { showAdd = true }, onApply = {}) }
            item { MobileCalendarDayHeading(selected, Modifier.fillMaxWidth(), count = dayItems.size) }
            when {
                // 加载/错误只门控数据区，工具栏与标题常驻。
                !day.loaded || !record.loaded || record.locked -> item {
                    when {
                        !day.loaded && day.error != null -> MobileActionErrorRow(day.error.orEmpty(), day.loading) { refreshDay() }
                        !day.loaded -> MobileSimpleLine("正在加载选中日待办")
                        !record.loaded && record.error != null -> MobileActionErrorRow(record.error.orEmpty(), record.loading) { refreshDay() }
                        !record.loaded -> MobileSimpleLine("正在加载选中日记录")
                        else -> MobileActionErrorRow("确认手机号后可载入记录行", false) { refreshDay() }
                    }
                }
                dayItems.isEmpty() -> item { MobileEmpty("待办", "当天还没有安排") }
                else -> items(dayItems, key = { it.second?.id ?: "r${it.third?.id}" }) { (_, task, rec) ->
                    if (task != null) MobileTaskCard(task, selected, today, day.busy.contains(task.id)) { detailTask = it }
                    else if (rec != null) MobileRecordCard(rec, Modifier.fillMaxWidth(), onClick = { editingRecordId = rec.id })
                }
            }
            // 底部档位 logo。
            item { MobileTierLogo(upgrade = onMembership) }
        }
    }
    // The detail screen is drawn outside the Scaffold. Any change closes it and reloads both the
    // day and the month so the markers stay in step.
    detailTask?.let { task ->
        MobileTaskDetailScreen(task, onBack = { detailTask = null; refreshDay(); refreshMonth() })
    }
    // 点「选中日」行程记录卡 → 原地打开该行程的 RecordEditScreen。
    editingRecordId?.let { id ->
        Dialog(onDismissRequest = { editingRecordId = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // Saving closes the dialog and reloads day and month. Dismissing only closes it.
            RecordEditScreen(recordId = id, onSaved = { editingRecordId = null; refreshDay(); refreshMonth() }, onDismiss = { editingRecordId = null })
        }
    }
    if (showAdd) {
        // The dialog starts at the first bound of the selected day.
        val now = MobileRecordTimeRules.bounds(selected).first
        MobileSupplementDialog(now, onDismiss = { showAdd = false }, onSuccess = { showAdd = false; refreshDay(); refreshMonth() })
    }
    if (showAddTodo) {
        // Both values come from the day model, so the sheet shows that model's create progress and
        // its error.
        val creating = day.creating
        val creatingError = day.error
        CreateTodoBottomSheet(
            onDismiss = { showAddTodo = false },
            onSubmit = { request ->
                dayModel.create(request) { showAddTodo = false; refreshDay(); refreshMonth() }
            },
            running = creating,
            error = creatingError,
            selectedDate = selected, // 打开即选中当前日期
        )
    }
}

// 例：4月29日 周三。
internal fun formatCalendarDayHeading(isoDate: String): String = try {
    // A null parse result returns the input unchanged, as does any exception thrown below.
    val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDate) ?: return isoDate
    val calendar = Calendar.getInstance().apply { time = date }
    val weekdays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    "${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日 ${weekdays[(calendar.get(Calendar.DAY_OF_WEEK) - 1).coerceIn(0, 6)]}"
} catch (_: Exception) { isoDate }

/**
 * Calendar palette colors, declared internal so they are visible across the module.
 */
internal val CalPrimary = Color(0xFF5B5BD6)
internal val CalRecordGreen = Color(0xFF16A37F)
internal val CalInk = Color(0xFF111827)
internal val CalSubInk = Color(0xFF6B7280)
internal val CalMuted = Color(0xFF9CA3AF)
internal val CalDivider = Color(0xFFF1F5F9)
