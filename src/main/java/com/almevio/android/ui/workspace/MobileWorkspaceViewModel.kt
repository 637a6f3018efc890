/*
 * Holds a workspace screen's task list and the selected day's time records, each exposed as a
 * StateFlow that the UI observes. refreshTasks and refreshRecords cancel any earlier read of their
 * kind. They drop a result that arrives after the login token changed, or, for tasks, after a
 * write began through MobileRefreshGate, or, for records, after MobileRecordReadFence moved on.
 * Writes mark ids busy or set the creating flag and bracket the request with beginWrite and
 * endWrite. On success they patch local state, call MobileTodoEvents.changed and re-read. Every
 * async step compares the token captured at its start with the live one, so results for a switched
 * account are discarded.
 */
package com.almevio.android.ui.workspace

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.network.ApiService
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlin.coroutines.coroutineContext

class MobileWorkspaceViewModel(application: Application) : AndroidViewModel(application) {
    internal val tokens = TokenManager(application)
    /**
     * A failure to build the service is logged and rethrown, so the ViewModel fails to construct
     * instead of holding no service.
     */
    private val api: ApiService = run {
        Log.d("RetrofitClient", "createService called for ApiService")
        try {
            RetrofitClient.getRetrofit(application).create(ApiService::class.java).also {
                Log.d("RetrofitClient", "Service ApiService created successfully")
            }
        } catch (e: Exception) {
            Log.e("RetrofitClient", "Error creating service ApiService", e)
            throw e
        }
    }
    private val records = RecordRepository(application)
    private val _tasks = MutableStateFlow(MobileTasksState())
    val tasks: StateFlow<MobileTasksState> = _tasks.asStateFlow()
    private val _day = MutableStateFlow(MobileDayState())
    val day: StateFlow<MobileDayState> = _day.asStateFlow()

    /**
     * Token the current state belongs to; scope() and mutationScope() compare it with the live
     * token to detect an account switch.
     */
    private var owner = tokens.getToken()
    private var taskJob: Job? = null
    private var dayJob: Job? = null
    /**
     * Last includeUpcoming passed to refreshTasks, reused by every refresh triggered by events or
     * writes so the same view is reloaded.
     */
    private var upcoming = true
    /**
     * Writes bump its revision through beginWrite, and a task read whose captured revision no
     * longer matches is thrown away.
     */
    private val taskGate = MobileRefreshGate()
    /**
     * Last day passed to refreshTasks, reused together with upcoming for event- and
     * write-triggered reloads.
     */
    private var taskDay: String? = null
    /**
     * Week flag of the last refreshRecords call, reused when the record fence settles.
     */
    private var recordIncludeWeek = false
    /**
     * Kept outside the state flow so the re-entry guard survives scope() resetting _tasks.
     */
    private var creating = false
    private var createDraft: String? = ""
    /**
     * Progress of creating draft createDraft, kept after a failed create so a retry of the same
     * draft resumes instead of starting over.
     */
    private var createSession: MobileTodoCreation? = null

    init {
        viewModelScope.launch {
            // drop(1) skips the value the flow already holds when collection starts, so only later
            // changes trigger a reload.
            MobileTodoEvents.version.drop(1).collect {
                refreshTasks(upcoming, taskDay)
            }
        }
        viewModelScope.launch {
            MobileRecordReadFence.settled.drop(1).collect {
                // Reloads only after a first load and while no read is running; a blank day falls
                // back to today, and the write error is kept only on the home day.
                if (_day.value.loaded && !_day.value.loading) refreshRecords(
                    day = _day.value.day.ifBlank { MobileWorkspaceRules.today() },
                    includeWeek = recordIncludeWeek,
                    keepWriteError = _day.value.day == MobileWorkspaceRules.today(),
                )
            }
        }
    }

    /**
     * Defers cancelling the scope until no id is busy and no create runs, so in-flight writes can
     * finish and clear their flags.
     */
    fun release() {
        if (_tasks.value.busy.isEmpty() && !_tasks.value.creating) viewModelScope.cancel()
        else viewModelScope.launch {
            _tasks.first { it.busy.isEmpty() && !it.creating }
            viewModelScope.cancel()
        }
    }

    /**
     * Resets both states when the live token differs from owner, so another account's data never
     * stays visible, then returns the live token, which may be empty.
     */
    private fun scope(): String {
        val token = tokens.getToken()
        if (owner != token) {
            _tasks.value = MobileTasksState()
            _day.value = MobileDayState()
            owner = token
        }
        return token
    }

    /**
     * Returns null when the token changed (after resetting state through scope) or is blank, so no
     * write starts for a switched or logged-out account.
     */
    private fun mutationScope(): String? {
        if (owner != tokens.getToken()) {
            scope()
            return null
        }
        return owner.takeIf { it.isNotBlank() }
    }

    private suspend fun fetchTodos(day: String?, source: ApiService = api): List<Todo> {
        // Stops before issuing a network call when the read has already been cancelled.
        coroutineContext.ensureActive()
        val response = source.getTodos(day)
        val body = response.body()
        // An HTTP failure, a false success flag and missing data all surface as the same
        // exception.
        val data = body?.data?.takeIf { response.isSuccessful && body.success } ?: error("待办读取失败")
        check(data.all { it.id != null }) { "待办缺少编号" }
        // Duplicate ids keep their first occurrence.
        return data.distinctBy { it.id }
    }

    fun refreshTasks(includeUpcoming: Boolean = false, day: String? = null, keepWriteError: Boolean = false) {
        // Stored before the token check, so even a refresh that returns early changes the day
        // later refreshes use.
        taskDay = day
        val token = scope()
        if (token.isEmpty()) return
        // Captured before launching, so any write that begins while the read runs invalidates its
        // result.
        val revision = taskGate.revision
        upcoming = includeUpcoming
        taskJob?.cancel()
        _tasks.value = _tasks.value.copy(loading = true)
        taskJob = viewModelScope.launch {
            runCatching {
                val scheduled = fetchTodos(day)
                // With includeUpcoming a second read with no day feeds both the merged list and
                // the upcoming groups; e.g. scheduled ids [1, 2] plus later [2, 3] give all [1, 2,
                // 3], with id 2 taken from the scheduled read.
                val later = if (includeUpcoming) fetchTodos(null) else emptyList()
                val all = (scheduled + later).distinctBy { it.id }
                // The asked day's own read stands under that day, where the timeline reads it.
                all to (MobileWorkspaceRules.groupUpcoming(later) + listOfNotNull(day?.let { it to scheduled }))
            }.onSuccess { (all, groups) ->
                // 读取期间有写入或换了账号，结果作废。
                if (token != tokens.getToken()) return@onSuccess
                if (taskGate.revision != revision) { _tasks.value = _tasks.value.copy(loading = false); return@onSuccess }
                // A new state replaces the old one rather than copying it; the write error survives
                // only when keepWriteError is set, and the undo snapshot stays for the undo bar.
                _tasks.value = MobileTasksState(
                    all = all,
                    days = groups,
                    error = if (keepWriteError) _tasks.value.error else null,
                    loaded = true,
                    undo = _tasks.value.undo,
                )
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // After a first successful load, a failed reload keeps the old list and reports no
                // error; only an initial failure shows one.
                if (token == tokens.getToken() && taskGate.revision == revision) {
                    _tasks.value = _tasks.value.copy(
                        loading = false,
                        error = if (!_tasks.value.loaded) error.message ?: "待办读取失败" else null,
                    )
                } else if (token == tokens.getToken()) _tasks.value = _tasks.value.copy(loading = false)
            }
        }
    }

    fun refreshRecords(day: String = MobileWorkspaceRules.today(), includeWeek: Boolean = false, keepWriteError: Boolean = false) {
        recordIncludeWeek = includeWeek
        // Taken first, so a write that advances the fence during the read makes readEpoch differ
        // and the result is dropped.
        val ticket = MobileRecordReadFence.ticket()
        val token = scope()
        if (token.isEmpty()) return
        dayJob?.cancel()
        // The same day keeps its current items visible while loading; a different day starts from
        // an empty state.
        _day.value = if (_day.value.day == day) _day.value.copy(loading = true) else MobileDayState(loading = true, day = day)
        dayJob = viewModelScope.launch {
            // A non-member's past day before the free range shows locked, without rows.
            if (!includeWeek && day < MobileWorkspaceRules.today()) {
                val range = getApplication<Application>().readMemberRange(token)
                val freeDays = range?.freeDays ?: 30
                if (day < MobileTimelineExtras.earliestDay(range?.active == true, freeDays, MobileWorkspaceRules.today())) {
                    if (token == tokens.getToken()) _day.value = MobileDayState(day = day, loaded = true, locked = true, historyDays = freeDays)
                    return@launch
                }
            }
            runCatching {
                // Both reads run concurrently inside coroutineScope, so cancelling dayJob cancels
                // both.
                coroutineScope {
                    val recordsRead = async { records.getTimelineRecordsByLocalDate(day) }
                    val weekRead = if (includeWeek) async {
                        val week = MobileWorkspaceRules.weekDates(day)
                        week to records.getDayRangeStats(week.first(), week.last())
                    } else null
                    recordsRead.await() to weekRead?.await()
                }
            }
                .onSuccess { (recordResult, weekRead) ->
                    if (token != tokens.getToken()) return@onSuccess
                    if (!MobileRecordReadFence.accepts(ticket)) { refreshRecords(day, includeWeek, keepWriteError); return@onSuccess }
                    _day.value = _day.value.copy(
                        records = recordResult.getOrNull()?.data.orEmpty(),
                        loading = false,
                        loaded = true,
                        error = recordResult.exceptionOrNull()?.message ?: _day.value.error.takeIf { keepWriteError },
                        weekMinutes = weekRead?.let { (dates, result) ->
                            val minutes = result.getOrNull()?.data?.associate { it.date to it.totalDuration }.orEmpty()
                            // Every date of the week gets an entry, 0 when the stats lack it; e.g.
                            // dates [a, b] with stats only for b give [(a, 0), (b, its minutes)].
                            // Without includeWeek the previous weekMinutes are kept.
                            dates.map { d -> d to (minutes[d] ?: 0) }
                        } ?: _day.value.weekMinutes,
                        weekLoading = false,
                    )
                }
                .onFailure {
                    if (it is CancellationException) throw it
                    // Guarded like the success path, so a stale failure cannot overwrite newer
                    // state.
                    if (token == tokens.getToken() && MobileRecordReadFence.accepts(ticket)) _day.value = _day.value.copy(loading = false, weekLoading = false, error = it.message ?: "记录读取失败")
                    else if (token == tokens.getToken()) refreshRecords(day, includeWeek, keepWriteError)
                }
        }
    }

    fun update(
        row: MobileTaskRow,
        patch: UpdateTodoRequest,
        completionSound: Boolean = true,
        partialEdit: Boolean = false,
        explicitNulls: Set<String> = emptySet(),
        onSuccess: () -> Unit = {},
    ) {
        val id = row.todo.id ?: return
        // A second write to the same id is ignored while the first is in flight.
        if (_tasks.value.busy.contains(id)) return
        // Runs before the token check, so the cached status is invalidated even when the write is
        // then refused.
        MobileOpenRecordStore.get(getApplication<Application>()).invalidateStatus(id)
        val token = mutationScope() ?: return
        // 循环模板的修改限定在所在的那一天。
        val scoped = patch.copy(viewDate = row.day?.takeIf { it.isNotBlank() }?.takeIf { MobileWorkspaceRules.recurrenceTemplate(row.todo) })
        _tasks.value = _tasks.value.copy(busy = _tasks.value.busy + id, error = null)
        // Bumps the gate revision, so a task read already running discards its result instead of
        // overwriting the local patch applied below.
        taskGate.beginWrite()
        viewModelScope.launch {
            var ended = false
            try {
                // 从重复改为不重复：先停止服务端的重复规则。
                if (row.todo.isRecurring == true && scoped.isRecurring == false) withContext(Dispatchers.IO) { MobileTodoRemote(api).stop(id, row.day.ifBlank { MobileWorkspaceRules.today() }) }
                // Fields named in explicitNulls reach the server as JSON nulls too, so a cleared
                // field stays cleared after the reload.
                val response = withContext(Dispatchers.IO) {
                    if (explicitNulls.isEmpty()) api.updateTodo(id, scoped)
                    else api.updateTodoFields(id, Gson().toJsonTree(scoped).asJsonObject.apply { explicitNulls.forEach { add(it, JsonNull.INSTANCE) } })
                }
                // A failed HTTP status or a body without success = true becomes an exception
                // handled below.
                if (!response.isSuccessful || response.body()?.success != true) error("修改没有成功，请重试。")
                if (token == tokens.getToken()) {
                    // 只写回本次改动的字段；显式置空的字段一并写回。
                    val fields = Gson().toJsonTree(patch).asJsonObject
                    // The tree comes from patch, not scoped, so viewDate is added here only for a
                    // recurrence template; applyWrites then confines the change to that day's
                    // list.
                    scoped.viewDate?.let { fields.addProperty("viewDate", it) }
                    // Gson leaves null properties out of the tree by default, so fields to clear
                    // must be added here as JSON null to reach the local copy.
                    explicitNulls.forEach { fields.add(it, JsonNull.INSTANCE) }
                    applyWrites(listOf(MobileTodoWrite(id, fields, JsonObject())))
                    taskGate.endWrite()
                    // Tells the finally block that endWrite already ran, so the gate is not closed
                    // twice.
                    ended = true
                    // Sound errors are swallowed so they cannot turn a saved change into a
                    // reported failure.
                    if (completionSound && scoped.status == "completed") runCatching { MobileSoundFeedback.todoCompleted(getApplication<Application>()) }
                    onSuccess()
                    MobileTodoEvents.changed()
                    // partialEdit skips this direct reload and keeps the locally patched list.
                    if (!partialEdit) refreshTasks(upcoming, taskDay)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (token == tokens.getToken()) _tasks.value = _tasks.value.copy(error = error.message ?: "修改没有成功，请重试。")
            } finally {
                // Reached on failure, on a changed token or on cancellation, so every beginWrite
                // above is paired with exactly one endWrite.
                if (!ended) taskGate.endWrite()
                if (token == tokens.getToken()) _tasks.value = _tasks.value.copy(busy = _tasks.value.busy - id)
            }
        }
    }

    private fun familyEngine(token: String): MobileTodoFamilyEngine {
        // The engine uses its own service built for the captured token, not api.
        val service = MobileNoticeRequests.api(token)
        return MobileTodoFamilyEngine(
            FamilyEngineApi(token, this, service),
            { token == tokens.getToken() },
        )
    }

    private fun applyWrites(writes: List<MobileTodoWrite>) {
        val gson = Gson()
        fun apply(todo: Todo, selectedDay: String? = null): Todo {
            // 带 viewDate 的写入只作用于对应那一天的视图。
            val matching = writes.filter { it.id == todo.id && !(it.fields.has("viewDate") && it.fields.text("viewDate") != selectedDay) }
            if (matching.isEmpty()) return todo
            val json = gson.toJsonTree(todo).asJsonObject
            matching.forEach { write ->
                write.fields.entrySet().filter { it.key != "viewDate" }.forEach { (key, field) -> json.add(key, field.deepCopy()) }
            }
            return gson.fromJson(json, Todo::class.java)
        }
        // The flat list is patched with selectedDay null, so a write carrying viewDate is compared
        // against null here rather than against a day.
        val all = _tasks.value.all.map { apply(it) }
        val movedIds = writes.filter { it.fields.has("taskDate") }.map { it.id }.toSet()
        val days = _tasks.value.days.mapValues { (day, items) ->
            (items.filterNot { it.id in movedIds }.map { apply(it, day) } +
                all.filter { it.id in movedIds && it.taskDate?.take(10) == day })
                .distinctBy { it.id }
        }
        _tasks.value = _tasks.value.copy(all = all, days = days)
    }

    private fun familyMutation(ids: Set<Int>, make: (List<Todo>) -> List<MobileTodoWrite>, onSuccess: () -> Unit) {
        // Any busy id blocks a family write, because busy is then replaced by ids as a whole.
        if (_tasks.value.busy.isNotEmpty() || ids.isEmpty()) return
        val token = mutationScope() ?: return
        _tasks.value = _tasks.value.copy(busy = ids, error = null)
        taskGate.beginWrite()
        viewModelScope.launch {
            var ended = false
            try {
                // The writes the engine returns are the ones applied to local state below.
                val writes = withContext(Dispatchers.IO) { familyEngine(token).execute(make) }
                if (token == tokens.getToken()) {
                    applyWrites(writes)
                    taskGate.endWrite()
                    ended = true
                    onSuccess()
                    MobileTodoEvents.changed()
                    refreshTasks(upcoming, taskDay)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (token == tokens.getToken()) _tasks.value = _tasks.value.copy(error = error.message ?: "待办整理没有完成，请重试。")
            } finally {
                if (!ended) taskGate.endWrite()
                if (token == tokens.getToken()) _tasks.value = _tasks.value.copy(busy = _tasks.value.busy - ids)
            }
        }
    }

    fun moveDate(row: MobileTaskRow, day: String?, onSuccess: () -> Unit = {}) {
        val id = row.todo.id ?: return
        // Emits a write only when the family the engine returns contains id; a null day is written
        // as a JSON null taskDate.
        familyMutation(setOf(id), { family ->
            MobileWorkspaceEditWrites(id, JsonObject().apply { addProperty("taskDate", day) })(family)
        }, onSuccess)
    }

    fun reorder(expected: List<Todo>, ids: List<Int>, parentId: Int? = null, onSuccess: () -> Unit = {}) {
        familyMutation(ids.toSet(), MobileWorkspaceReorderRows(ids, expected, parentId), onSuccess)
    }

    fun moveOverdue(onSuccess: () -> Unit = {}) {
        val today = MobileWorkspaceRules.today()
        // Overdue means open, not a recurrence template, and dated before today by string
        // comparison of the first ten characters, which matches date order for yyyy-MM-dd text.
        val ids = _tasks.value.all
            .filter {
                MobileWorkspaceRules.open(it) && !MobileWorkspaceRules.recurrenceTemplate(it) &&
                    !it.taskDate.isNullOrBlank() && it.taskDate.take(10) < today
            }
            .mapNotNull { it.id }
            .toSet()
        // An empty set makes familyMutation return without any request; family members outside ids
        // are not rewritten.
        familyMutation(ids, { family ->
            family.filter { it.id in ids }.map { MobileTodoWrite(it.id!!, JsonObject().apply { addProperty("taskDate", today) }, MobileTodoFamilyRules.snapshot(it, listOf("taskDate"))) }
        }, onSuccess)
    }

    fun toggle(row: MobileTaskRow) {
        // A completed task goes back to pending with progress 0; anything else becomes completed
        // with progress 100.
        val completed = row.todo.safeStatus == TodoStatus.COMPLETED
        val patch = UpdateTodoRequest(status = if (completed) "pending" else "completed", progress = if (completed) 0 else 100)
        update(row, patch, onSuccess = { _tasks.value = _tasks.value.copy(undo = row) })
    }

    fun undo() {
        val row = _tasks.value.undo ?: return
        // Restores status, progress (0 when unknown) and completedAt from that snapshot.
        val patch = UpdateTodoRequest(status = row.todo.safeStatus.value, progress = row.todo.progress ?: 0, completedAt = row.todo.completedAt)
        // Undoing back to completed plays no sound.
        update(row, patch, completionSound = false, onSuccess = { _tasks.value = _tasks.value.copy(undo = null) })
    }

    fun create(request: CreateTodoRequest, onSuccess: () -> Unit) {
        // The token check runs first, then the creating flag blocks a second create or batch until
        // the first finishes.
        val token = mutationScope() ?: return; if (creating) return; creating = true
        _tasks.value = _tasks.value.copy(creating = true, error = null)
        taskGate.beginWrite()
        viewModelScope.launch {
            var ended = false
            try {
                // 换了草稿才重新开始；同一草稿重试时沿用已保存的进度。
                if (createSession == null || createDraft != request.draftId) {
                    createDraft = request.draftId
                    // The session checks the live token through this lambda while it works.
                    createSession = MobileTodoCreation(MobileTodoRemote(MobileNoticeRequests.api(token))) { tokens.getToken() }
                }
                // The !! holds because the branch above sets the session whenever it was null.
                withContext(Dispatchers.IO) { createSession!!.save(request, token) }
                if (token == tokens.getToken()) {
                    // Cleared only on success; after a failure it stays, so a retry with the same
                    // draftId resumes.
                    createSession = null
                    taskGate.endWrite()
                    ended = true
                    onSuccess(); MobileTodoEvents.changed(); refreshTasks(upcoming, taskDay)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // When the parent was already saved, the message says a retry continues the draft
                // rather than recreating the parent.
                if (token == tokens.getToken()) _tasks.value = _tasks.value.copy(error = if (createSession?.parent != null) "父任务已保存；再次创建仅继续原草稿剩余状态 / 子任务，不会重建父任务。" else "待办没有保存成功，请重试。")
            } finally {
                if (!ended) taskGate.endWrite()
                // Reset even after an account switch, since the flag belongs to this ViewModel,
                // not to one account's state.
                creating = false
                if (token == tokens.getToken()) _tasks.value = _tasks.value.copy(creating = false)
            }
        }
    }

    /**
     * Creates the requests one after another and stops at the first failure; onDone gets the count
     * saved and whether one failed, e.g. three requests with the second failing give (1, true).
     */
    fun createBatch(requests: List<CreateTodoRequest>, onDone: (Int, Boolean) -> Unit) {
        val token = mutationScope() ?: return
        if (creating || requests.isEmpty()) return
        creating = true; _tasks.value = _tasks.value.copy(creating = true, error = null)
        taskGate.beginWrite()
        viewModelScope.launch {
            var ended = false
            var created = 0
            var failed = false
            try {
                withContext(Dispatchers.IO) {
                    for (request in requests) {
                        try {
                            // Each request gets a fresh creation session, so nothing carries over
                            // between batch items.
                            MobileTodoCreation(MobileTodoRemote(MobileNoticeRequests.api(token))) { tokens.getToken() }.save(request, token)
                            created++
                        } catch (error: CancellationException) {
                            throw error
                        } catch (_: Exception) {
                            failed = true
                            break
                        }
                    }
                }
                // onDone and the reload run only if the account did not change meanwhile.
                if (token == tokens.getToken()) {
                    taskGate.endWrite()
                    ended = true
                    onDone(created, failed); MobileTodoEvents.changed(); refreshTasks(upcoming, taskDay)
                }
            } finally {
                // Closes the gate on a changed token or cancellation, matching the beginWrite
                // above.
                if (!ended) taskGate.endWrite()
                creating = false; if (token == tokens.getToken()) _tasks.value = _tasks.value.copy(creating = false)
            }
        }
    }

    fun deleteRecord(id: Int, onSuccess: () -> Unit) {
        // Record deletes neither mark ids busy nor touch the task gate; errors go to the day
        // state.
        val token = mutationScope() ?: return
        viewModelScope.launch {
            // Failures come back inside the Result rather than as exceptions, so no try block is
            // needed here.
            val result = records.deleteRecord(id)
            if (result.isSuccess && token == tokens.getToken()) onSuccess()
            result.exceptionOrNull()?.let { if (token == tokens.getToken()) _day.value = _day.value.copy(error = "删除没有成功，请重试。") }
        }
    }

    fun delete(row: MobileTaskRow, onSuccess: () -> Unit) {
        val id = row.todo.id ?: return; if (_tasks.value.busy.contains(id)) return
        val token = mutationScope() ?: return
        _tasks.value = _tasks.value.copy(busy = _tasks.value.busy + id)
        taskGate.beginWrite()
        viewModelScope.launch {
            var ended = false
            try {
                val response = withContext(Dispatchers.IO) { api.deleteTodo(id) }
                // A failed HTTP status or a body without success = true is turned into an
                // exception, caught below.
                if (!response.isSuccessful || response.body()?.success != true) error("删除没有成功，请重试。")
                if (token == tokens.getToken()) {
                    taskGate.endWrite()
                    ended = true
                    // The callback, the change event and the reload run only for the account that
                    // started the delete.
                    onSuccess(); MobileTodoEvents.changed(); refreshTasks(upcoming, taskDay)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                if (token == tokens.getToken()) {
                    _tasks.value = _tasks.value.copy(error = "删除没有成功，请重试。")
                }
            } finally {
                // Closes the gate on failure, a changed token or cancellation; busy is then
                // cleared only for the same account.
                if (!ended) taskGate.endWrite()
                if (token == tokens.getToken()) _tasks.value = _tasks.value.copy(busy = _tasks.value.busy - id)
            }
        }
    }

    /** Adds a pending subtask under [row] (its day and tags); true once the stand-in saved it. */
    suspend fun addSub(row: MobileTaskRow, title: String): Boolean {
        val token = mutationScope() ?: return false
        return try {
            val response = withContext(Dispatchers.IO) {
                api.createTodo(CreateTodoRequest(title = title, tag = row.todo.effectiveTag, tags = row.todo.recordingTags, status = "pending", taskDate = row.todo.taskDate?.take(10), parentId = row.todo.id))
            }
            (response.isSuccessful && response.body()?.success == true && token == tokens.getToken()).also { if (it) MobileTodoEvents.changed() }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            if (token == tokens.getToken()) _tasks.value = _tasks.value.copy(error = "子任务没有添加成功，输入已保留。")
            false
        }
    }

    fun setTags(row: MobileTaskRow, tags: List<String>, onSuccess: () -> Unit) =
        update(row, UpdateTodoRequest(tag = tags.firstOrNull().orEmpty(), tags = tags), onSuccess = onSuccess)

    fun setField(row: MobileTaskRow, patch: UpdateTodoRequest, nulls: Set<String>, onSuccess: () -> Unit) =
        update(row, patch, explicitNulls = nulls, onSuccess = onSuccess)

    /** The field sheet's 移到收件箱: the task leaves its day. */
    fun clearField(row: MobileTaskRow, onSuccess: () -> Unit) = moveDate(row, null, onSuccess)

    /** The full edit sheet's save; [replace] rewrites the whole schedule (TodoRepository.updateTodo). */
    fun editTodo(row: MobileTaskRow, draft: UpdateTodoRequest, replace: Boolean, onSuccess: () -> Unit) {
        val id = row.todo.id ?: return
        if (_tasks.value.busy.contains(id)) return
        val token = mutationScope() ?: return
        _tasks.value = _tasks.value.copy(busy = _tasks.value.busy + id, error = null)
        viewModelScope.launch {
            val result = TodoRepository(getApplication<Application>()).updateTodo(id, draft.copy(replaceSchedule = replace))
            if (token != tokens.getToken()) return@launch
            _tasks.value = _tasks.value.copy(busy = _tasks.value.busy - id, error = result.exceptionOrNull()?.let { it.message ?: "修改没有成功，请重试。" })
            if (result.isSuccess) { onSuccess(); MobileTodoEvents.changed(); refreshTasks(upcoming, taskDay) }
        }
    }
}
