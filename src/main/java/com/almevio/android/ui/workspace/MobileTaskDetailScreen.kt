/*
 * Shows one task full-screen: the row comes from the workspace view model's task list, its time
 * records are paged in from the server, and each action goes to the view model or the shared
 * open-record store, usually followed by refresh. Nested dialogs are driven by nullable or boolean
 * state. A non-null or true value shows the dialog, and clearing it closes the dialog. Late
 * network results are applied only if the token read when the request started is still current, so
 * results for a different account are dropped. A private dialog creates a record from typed start
 * and end times.
 */
package com.almevio.android.ui.workspace

import android.app.Application
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.network.ApiService
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.ui.todo.EditTodoSheet
import com.almevio.android.ui.todo.FocusTimerScreen
import com.almevio.android.ui.recordedit.RecordEditScreen
import com.almevio.android.utils.TokenManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch

@Composable
fun MobileTaskDetailScreen(original: MobileTaskRow, onBack: () -> Unit) {
    val context = LocalContext.current
    val token = TokenManager(context).getToken()
    // The view model is rebuilt when the task key or token changes, and the DisposableEffect below
    // disposes the replaced instance or the last one when the screen leaves composition.
    val model = remember(original.key, token) { MobileWorkspaceViewModel(context.applicationContext as Application) }
    DisposableEffect(model) {
        onDispose { model.release() }
    }
    val state by model.tasks.collectAsState()
    // The row can be null, depending on what MobileTaskDetailRules.visible decides from the list,
    // days, load flag and error, so every action below goes through row?. or checks for null
    // first.
    val row = MobileTaskDetailRules.visible(original, state.all, state.days, state.loaded, state.error)
    // Creating the service happens once per composition. A failure is logged and rethrown, so the
    // screen fails instead of holding a missing service.
    val apiService = remember {
        Log.d("RetrofitClient", "createService called for ApiService")
        try {
            RetrofitClient.getRetrofit(context).create(ApiService::class.java).also {
                Log.d("RetrofitClient", "Service ApiService created successfully")
            }
        } catch (e: Exception) {
            Log.e("RetrofitClient", "Error creating service ApiService", e)
            throw e
        }
    }
    val tokenManager = remember { TokenManager(context) }
    val scope = rememberCoroutineScope()
    // The shared store exposes the currently open recording and a busy flag; start and action
    // callbacks refresh this screen when they finish.
    val openStore = remember { MobileOpenRecordStore.get(context) }
    val open by openStore.state.collectAsState()
    var editing by remember { mutableStateOf(false) }
    var child by remember { mutableStateOf<MobileTaskRow?>(null) }
    var focus by remember { mutableStateOf<MobileTaskRow?>(null) }
    var deleting by remember { mutableStateOf<MobileTaskRow?>(null) }
    var records by remember { mutableStateOf<List<TimeRecord>>(emptyList()) }
    var recordError by remember { mutableStateOf<String?>(null) }
    var recordsLoaded by remember { mutableStateOf(false) }
    var recordsBusy by remember { mutableStateOf(false) }
    var recordsMore by remember { mutableStateOf(false) }
    var recordPage by remember { mutableIntStateOf(0) }
    var recordGeneration by remember { mutableIntStateOf(0) }
    var ordering by remember { mutableStateOf<List<Todo>?>(null) }
    var orderParent by remember { mutableStateOf<Int?>(null) }
    var editRecord by remember { mutableStateOf<Int?>(null) }
    var addingRecord by remember { mutableStateOf(false) }
    var newSub by remember { mutableStateOf("") }
    var adding by remember { mutableStateOf(false) }
    var field by remember { mutableStateOf<MobileTaskField?>(null) }
    // Holds title, content and a completion callback for a text edit. Only one is kept, so a newer
    // edit replaces one that has not been sent yet.
    var pendingUpdate by remember { mutableStateOf<Triple<String, String, () -> Unit>?>(null) }
    // A queued text edit is sent once the task is no longer busy.
    LaunchedEffect(pendingUpdate, state.busy) {
        val request = pendingUpdate ?: return@LaunchedEffect
        val current = row ?: return@LaunchedEffect
        // The effect restarts whenever state.busy changes, so the queued edit waits here until
        // this task's id leaves the busy set.
        if (current.todo.id in state.busy) return@LaunchedEffect
        // The queue is cleared before the update starts, so a recomposition during the update
        // cannot send the same edit twice.
        pendingUpdate = null
        model.update(current, UpdateTodoRequest(title = request.first, description = request.second), partialEdit = true) { request.third() }
    }

    // Loads page 1 and replaces the list, or loads the next page and appends it when append is
    // true. A generation counter makes only the newest request count.
    fun loadRecords(append: Boolean = false) {
        val token = tokenManager.getToken()
        val id = original.todo.id ?: return
        // Only appends are blocked while a load is running. A reset always proceeds and makes the
        // running request stale by raising the generation.
        if (append && recordsBusy) return
        recordGeneration += 1
        val generation = recordGeneration
        // For example, with recordPage at 2 an append asks for page 3, and a reset always asks for
        // page 1.
        val nextPage = if (append) recordPage + 1 else 1
        recordsBusy = true
        scope.launch {
            // Results are applied only while the same account and the latest request are still current.
            try {
                val response = MobileNoticeRequests.api(token).taskRecordPage(id, nextPage)
                // A failed HTTP status or a success flag other than true throws here and ends in
                // the generic catch below.
                check(response.isSuccessful && response.body()?.success == true)
                val page = response.body()?.data ?: error("记录响应无法识别")
                // An appended page must come back with the page number that was asked for.
                // Otherwise the list would gain rows out of order.
                if (nextPage != 1 && page.page != nextPage) error("分页结果未能确认")
                if (tokenManager.getToken() == token && generation == recordGeneration) {
                    val loadedPage = page.records.filter { it.todoId == id }
                    // If any appended record repeats an id already shown, the whole page is
                    // rejected and the existing list stays as it is.
                    if (append && loadedPage.any { value -> value.id != null && records.any { it.id == value.id } }) error("分页数据重复，请刷新后重试")
                    records = if (append) records + loadedPage else loadedPage
                    recordPage = nextPage
                    // When the server omits hasMore, a full page of 100 counts as "more". For
                    // example, 100 records give true and 37 give false.
                    recordsMore = page.hasMore ?: (loadedPage.size == 100)
                    recordsLoaded = true
                    recordError = null
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving the screen ends the coroutine instead
                // of showing error text.
                throw e
            } catch (_: Exception) {
                // On failure the records already loaded stay as they are; only the message is set,
                // and only for the latest request of the same account.
                if (tokenManager.getToken() == token && generation == recordGeneration) recordError = "关联记录未能更新，已读取的记录保留，请重试。"
            } finally {
                // Only the request that is still current clears the busy flag. A request replaced
                // by a newer one leaves the flag for the newer one to clear.
                if (tokenManager.getToken() == token && generation == recordGeneration) {
                    recordsBusy = false
                }
            }
        }
    }

    // Reloads the task list for the row's day (a blank day is passed as null), reloads records
    // from page 1, and refreshes the open-record store. Runs on key change and on every resume.
    fun refresh() {
        model.refreshTasks(false, original.day.ifBlank { null })
        loadRecords()
        openStore.refresh()
    }
    LaunchedEffect(original.key) { refresh() }
    MobileRefreshOnResume { refresh() }

    // Collects the roots on the same calendar day that can be pinned, comparing only the first ten
    // characters of taskDate. Immediate mode moves the current task to the front: with ids [5, 7,
    // 9] and current 7 it sends [7, 5, 9]. Otherwise it opens the order dialog with a null parent,
    // meaning top-level tasks.
    fun orderRoots(immediate: Boolean = false) {
        val current = row ?: return
        val items = MobileWorkspaceRules.sorted(
            state.all.filter {
                it.taskDate?.take(10) == current.todo.taskDate?.take(10) && MobileWorkspaceRules.canPin(it)
            },
        )
        if (immediate) {
            model.reorder(items, (listOfNotNull(current.todo.id) + items.mapNotNull { it.id }.filterNot { it == current.todo.id }))
        } else {
            ordering = items
            orderParent = null
        }
    }

    var pickingDay by remember { mutableStateOf(false) }

    fun pickDay() {
        if (row != null) pickingDay = true
    }

    // The picker starts on the row's day, or on today when the day is blank; picking a day closes
    // it and moves the task there.
    if (pickingDay && row != null) {
        TimarkinDatePickerDialog(row.day.ifBlank { MobileWorkspaceRules.today() }, onDismiss = { pickingDay = false }) { day ->
            pickingDay = false
            model.moveDate(row, day)
        }
    }

    // usePlatformDefaultWidth is false, so the dialog is not limited to the platform's default
    // dialog width.
    Dialog(onDismissRequest = onBack, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // The callbacks are passed by position, so their order here must match
        // MobileTaskDetailContent's parameter list exactly.
        MobileTaskDetailContent(
            row,
            state,
            records,
            recordsLoaded,
            recordError,
            newSub,
            adding,
            onBack,
            { editing = true },
            { status -> row?.let { UpdateStatusAction(it, model)(status) } },
            ToggleSubtaskAction(model, original),
            { sub -> child = original.copy(todo = sub) },
            { sub -> deleting = original.copy(todo = sub) },
            { newSub = it },
            {
                val task = row
                val title = newSub.trim()
                // A new subtask is rejected when the title is blank, an add is already running, or
                // the parent task is busy.
                if (task != null && title.isNotEmpty() && !adding && task.todo.id !in state.busy) {
                    adding = true
                    val current = tokenManager.getToken()
                    scope.launch {
                        try {
                            // The input is cleared and the screen refreshed only on success under
                            // the same account. The adding flag is reset in finally, even after a
                            // failure.
                            if (model.addSub(task, title) && tokenManager.getToken() == current) {
                                newSub = ""
                                refresh()
                            }
                        } finally {
                            adding = false
                        }
                    }
                }
            },
            { sub -> focus = original.copy(todo = sub) },
            { deleting = row },
            { addingRecord = true },
            { editRecord = it.id },
            { refresh() },
            {
                // The recording starts with the title that MobileWorkspaceRules.recordingTitle
                // derives from the task and the full list.
                row?.let { task ->
                    openStore.begin(MobileWorkspaceRules.recordingTitle(task.todo, state.all), task.todo.id, task.day.ifBlank { null }, task.todo.recordingTags) { refresh() }
                }
            },
            { MobileOpenRecordBanner(openStore) { refresh() } },
            open.open != null,
            open.open?.todoId == row?.todo?.id,
            open.busy,
            { row?.let { TogglePinned(it, model)() } },
            recordsBusy,
            recordsMore,
            { loadRecords(true) },
            { row?.let { MoveRowToTodayAction(it, model)() } },
            { pickDay() },
            { row?.let { model.moveDate(it, null) } },
            { orderRoots() },
            { orderRoots(true) },
            {
                // Subtask ordering keeps the parent's id, so reorder applies the new order under
                // this task instead of among the top-level tasks.
                row?.let { task ->
                    ordering = MobileWorkspaceRules.sorted(task.todo.subtasks.orEmpty())
                    orderParent = task.todo.id
                }
            },
            { field = it },
            { title, content, onDone -> pendingUpdate = Triple(title, content, onDone) },
        )

        // The order dialog closes only through its dismiss or through reorder's success callback.
        ordering?.let { items ->
            MobileTaskOrderDialog(items, state.busy.isNotEmpty(), state.error, { ordering = null }) { top ->
                model.reorder(items, top, orderParent) { ordering = null }
            }
        }
        if (row != null) {
            // Tags get their own picker dialog. Every other field uses the field sheet, which can
            // either set a value with an extra argument or clear the field.
            field?.let { type ->
                if (type == MobileTaskField.TAGS) {
                    MobileTaskTagDialog(
                        row.todo.recordingTags,
                        onDismiss = { field = null },
                        onApply = { tags -> model.setTags(row, tags) { field = null } },
                    )
                } else MobileTaskFieldSheet(
                    row,
                    type,
                    row.todo.id in state.busy,
                    state.error,
                    { field = null },
                    { value, extra -> model.setField(row, value, extra) { field = null } },
                ) { model.clearField(row) { field = null } }
            }
        }

        if (editing) {
            val task = row
            if (task != null) {
                EditTodoSheet(
                    todo = task.todo,
                    onDismiss = { editing = false },
                    onSave = { draft, replace -> model.editTodo(task, draft, replace) { editing = false } },
                    onDelete = { deleting = task },
                    isSaving = task.todo.id in state.busy,
                    saveError = state.error,
                    taskDate = task.day.ifBlank { null },
                )
            }
        }
        // A subtask opens a nested detail screen of the same kind. Closing it refreshes this one
        // so its changes show.
        child?.let { task -> MobileTaskDetailScreen(task) { child = null; refresh() } }
        focus?.let { task ->
            FocusTimerScreen(
                task = task.todo,
                onBack = { focus = null },
                onSaved = { focus = null; refresh() },
                taskDate = task.day,
                title = MobileWorkspaceRules.recordingTitle(task.todo, state.all),
                initialProjectId = null,
            )
        }
        // Saving an edited record reloads the records from page 1 instead of patching the list in
        // place.
        editRecord?.let { recordId ->
            Dialog(onDismissRequest = { editRecord = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
                RecordEditScreen(
                    recordId = recordId,
                    onSaved = { editRecord = null; loadRecords() },
                    onDismiss = { editRecord = null },
                )
            }
        }
        if (addingRecord && row != null) {
            // The screen's own record dialog (typed start and end); saving reloads the records.
            // MobileSupplementDialog is not in the build yet.
            MobileTaskRecordDialog(row, { addingRecord = false }) { addingRecord = false; loadRecords() }
        }
        // The delete button stays disabled while the target is busy. Deleting the task this screen
        // shows also closes the screen, while deleting a subtask keeps it open.
        deleting?.let { target ->
            AlertDialog(
                onDismissRequest = { deleting = null },
                confirmButton = {
                    TextButton(
                        onClick = {
                            model.delete(target) {
                                deleting = null
                                if (target.key == original.key) onBack()
                            }
                        },
                        enabled = target.todo.id !in state.busy,
                    ) { Text("删除") }
                },
                dismissButton = { TextButton({ deleting = null }) { Text("取消") } },
                title = { Text("删除任务") },
                text = { Text(target.todo.title) },
            )
        }
    }
}

/**
 * Form for adding a time record to the task, pre-filled with 09:00 to 09:30 on the row's day. It
 * checks that both times parse and that the end is strictly after the start, then posts the range
 * as epoch milliseconds. The dialog cannot be dismissed while a save is running.
 */
@Composable
private fun MobileTaskRecordDialog(row: MobileTaskRow, onDismiss: () -> Unit, onSuccess: () -> Unit) {
    val context = LocalContext.current
    val service = remember {
        Log.d("RetrofitClient", "createService called for ApiService")
        try {
            RetrofitClient.getRetrofit(context).create(ApiService::class.java).also {
                Log.d("RetrofitClient", "Service ApiService created successfully")
            }
        } catch (e: Exception) {
            Log.e("RetrofitClient", "Error creating service ApiService", e)
            throw e
        }
    }
    val scope = rememberCoroutineScope()
    val manager = remember { TokenManager(context) }
    // Parsing is not lenient, so out-of-range fields fail to parse instead of rolling over into
    // the next unit.
    val formatter = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { isLenient = false } }
    // When the day cannot be parsed, the start falls back to 30 minutes (1,800,000 ms) before now,
    // so the default end is the current time.
    val dayStart = MobileOverview.timestamp("${row.day}T09:00:00") ?: (System.currentTimeMillis() - 30 * 60_000L)
    var start by remember { mutableStateOf(formatter.format(Date(dayStart))) }
    var end by remember { mutableStateOf(formatter.format(Date(dayStart + 30 * 60_000L))) }
    var content by remember { mutableStateOf(row.todo.title) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {
            TextButton(
                onClick = {
                    val from = runCatching { formatter.parse(start) }.getOrNull()
                    val to = runCatching { formatter.parse(end) }.getOrNull()
                    val id = row.todo.id
                    when {
                        // A missing task id is reported with the same format message as an
                        // unparsable time.
                        from == null || to == null || id == null -> error = "时间格式应为 yyyy-MM-dd HH:mm"
                        // Equal start and end times are rejected along with reversed ones.
                        !to.after(from) -> error = "结束时间需晚于开始时间"
                        else -> {
                            busy = true
                            error = null
                            val token = manager.getToken()
                            scope.launch {
                                try {
                                    val response = service.createTaskRecord(id, content.trim(), from.time, to.time)
                                    // A response that arrives after an account switch is ignored,
                                    // but busy is still cleared in finally.
                                    if (manager.getToken() == token) {
                                        if (response.isSuccessful && response.body()?.success == true) onSuccess()
                                        else error = "记录未能保存，请重试。"
                                    }
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (_: Exception) {
                                    error = "记录未能保存，请重试。"
                                } finally {
                                    busy = false
                                }
                            }
                        }
                    }
                },
                enabled = !busy,
            ) { Text(if (busy) "保存中" else "保存") }
        },
        dismissButton = { TextButton(onDismiss, enabled = !busy) { Text("取消") } },
        title = { Text("补充记录") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(content, { content = it }, enabled = !busy, label = { Text("内容") })
                OutlinedTextField(start, { start = it }, enabled = !busy, label = { Text("开始") })
                OutlinedTextField(end, { end = it }, enabled = !busy, label = { Text("结束") })
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
    )
}
