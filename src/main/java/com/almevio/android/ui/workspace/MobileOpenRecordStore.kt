package com.almevio.android.ui.workspace

import android.content.Context
import android.util.Log
import com.almevio.android.network.ApiService
import com.almevio.android.network.RetrofitClient
import com.almevio.android.service.FocusTimerService
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MobileOpenRecordStore private constructor(context: Context) {
    companion object {
        @Volatile
        private var instance: MobileOpenRecordStore? = null

        /**
         * Double-checked locking creates at most one instance, and it keeps only the application
         * context so no activity is held by the singleton.
         */
        fun get(context: Context): MobileOpenRecordStore {
            return instance ?: synchronized(this) {
                instance ?: MobileOpenRecordStore(context.applicationContext).also { instance = it }
            }
        }
    }

    private val appContext = context.applicationContext
    private val todoApi: ApiService = run {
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
    private val tokens = TokenManager(context)
    private val api = MobileOpenRecordAPI(context)
    /**
     * The engine receives tokens::getToken as a function rather than a value, so it reads
     * whichever token is current each time it asks.
     */
    private val engine = MobileTimerEngine(api, MobileTimerFiles(File(context.filesDir, "mobile-timer-receipts")), tokens::getToken)
    /**
     * SupervisorJob stops one failed launch from cancelling the others, and Main.immediate keeps
     * every state update on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val _state = MutableStateFlow(MobileOpenRecordState())
    val state: StateFlow<MobileOpenRecordState> = _state.asStateFlow()
    /**
     * This is the account whose data _state currently holds; read() resets the whole state when
     * the token differs from it.
     */
    private var owner = tokens.getToken()
    /**
     * This is the token captured when finish stored completedSession; confirmCompletion syncs only
     * if that same account is still signed in.
     */
    private var completionOwner: String? = null
    // Bumped on every read and action so that results of outdated reads are dropped.
    private var generation = 0

    fun invalidateStatus(id: Int) { _state.value = _state.value.copy(
        pendingStatus = _state.value.pendingStatus?.takeIf { it.todoId != id },
        completedSession = _state.value.completedSession?.takeIf { it.todoId != id }) }

    fun postponeStatus() { _state.value = _state.value.copy(pendingStatus = null) }

    /**
     * The prompt is always cleared. A null answer dismisses it without a sync, true queues
     * "completed" and false queues "in-progress".
     */
    fun confirmCompletion(done: Boolean?) {
        val session = _state.value.completedSession ?: return
        _state.value = _state.value.copy(completedSession = null)
        if (done != null && completionOwner == tokens.getToken()) syncStatus(session, done, "记录已保存")
    }

    private fun syncStatus(value: MobileOpenRecord, done: Boolean, message: String) {
        val id = value.todoId ?: return
        _state.value = _state.value.copy(pendingStatus = MobileTodoStatusRequest(
            id,
            value.todoDay,
            if (done) "completed" else "in-progress",
            tokens.getToken(),
            message
        ))
        retryStatus()
    }

    fun retryStatus() {
        val request = _state.value.pendingStatus ?: return
        // statusBusy prevents overlapping sends; after a failed send the request stays pending so
        // it can be retried.
        if (_state.value.statusBusy || request.owner != tokens.getToken()) return
        _state.value = _state.value.copy(statusBusy = true)
        scope.launch {
            try {
                // Passes lambdas that read the token and the pending request key at call time,
                // plus a sender that throws when the HTTP call fails or the body's success is not
                // true.
                val completed = MobileTodoStatusAttempt.run(
                    request,
                    { tokens.getToken() },
                    { _state.value.pendingStatus?.key },
                    { fields ->
                        val response = withContext(Dispatchers.IO) {
                            MobileNoticeRequests.api(request.owner).updateTodoFields(request.todoId, fields)
                        }
                        val body = response.body()
                        if (!response.isSuccessful || body?.success != true) error("Check failed.")
                    }
                )
                if (completed) {
                    _state.value = _state.value.copy(pendingStatus = null)
                    MobileTodoEvents.changed()
                    if (request.status == "completed") MobileSoundFeedback.todoCompleted(appContext)
                }
            } catch (value: CancellationException) {
                throw value
            } catch (_: Exception) {
            } finally { _state.value = _state.value.copy(statusBusy = false) }
        }
    }

    fun refresh() { scope.launch { read() } }

    private suspend fun read() {
        val token = tokens.getToken()
        // For example, if this read takes id 5 and an action bumps generation to 6 before the
        // fetch returns, the check after the fetch discards this snapshot.
        val id = ++generation
        // An account switch wipes the whole state before fetching, so the previous user's record
        // is never shown.
        if (token != owner) { owner = token; _state.value = MobileOpenRecordState() }
        if (token.isEmpty()) return
        try {
            val snapshot = withContext(Dispatchers.IO) { api.scoped(token).me() }
            // A payload that is present but could not be parsed counts as a failure, not as
            // "nothing open".
            if (snapshot.hasOpenPayload && snapshot.open == null) error("计时数据无法识别")
            if (token != tokens.getToken() || id != generation) return
            val previous = _state.value.open
            _state.value = _state.value.copy(open = snapshot.open, error = null)
            // When a record that was open is now gone, the foreground timer service is stopped.
            if (previous != null && snapshot.open == null) FocusTimerService.stop(appContext)
        } catch (value: CancellationException) {
            throw value
        } catch (_: Exception) {
            // The error is shown only if this is still the latest read for the same account.
            if (token == tokens.getToken() && id == generation) _state.value = _state.value.copy(error = "正在做的事情暂未更新，请重试。")
        }
    }

    fun begin(content: String, onSuccess: () -> Unit) = begin(content, null, onSuccess)

    fun begin(content: String, todoId: Int?, onSuccess: () -> Unit) = begin(content, todoId, null, onSuccess)

    fun begin(content: String, todoId: Int?, todoViewDate: String?, onSuccess: () -> Unit) =
        begin(content, todoId, todoViewDate, null, onSuccess)

    fun begin(content: String, todoId: Int?, todoViewDate: String?, tags: List<String>?, onSuccess: () -> Unit) = perform(
        {
            val previous = _state.value.open
            if (previous?.todoId != null) syncStatus(previous, false, "计时已开始")
            onSuccess()
        }
    ) { token ->
        engine.begin(content, todoId, todoViewDate = todoViewDate, tags = tags, expectedOwner = token)
    }

    fun edit(value: MobileOpenRecord, content: String, start: Long, onSuccess: () -> Unit) = perform(onSuccess) { token ->
        engine.edit(value, content, start, expectedOwner = token)
    }

    /**
     * With no open record this does nothing and returns Unit.
     */
    fun finish(onSuccess: () -> Unit) = _state.value.open?.let { finish(it, onSuccess) } ?: Unit

    fun finish(open: MobileOpenRecord, onSuccess: () -> Unit) = perform(
        {
            if (open.todoId != null) {
                completionOwner = tokens.getToken()
                _state.value = _state.value.copy(completedSession = open)
            }
            MobileRecordEvents.changed()
            onSuccess()
        }
    ) { token ->
        engine.finish(open, expectedOwner = token)
    }

    fun discard() = _state.value.open?.let { discard(it) {} } ?: Unit

    fun discard(open: MobileOpenRecord, onSuccess: () -> Unit) = perform(onSuccess) { token ->
        engine.discard(open, token)
    }

    /**
     * The busy flag allows only one action at a time, and bumping generation makes any in-flight
     * read discard its result.
     */
    private fun perform(onSuccess: () -> Unit, action: suspend (String) -> Unit) {
        if (_state.value.busy) return
        val token = tokens.getToken()
        generation++
        _state.value = _state.value.copy(busy = true)
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Checks again on the IO thread, in case the account changed between the call
                    // and dispatch.
                    if (token != tokens.getToken()) error("账号已切换，请返回后重试")
                    action(token)
                }
                // onSuccess runs after read(), so callbacks see the refreshed state.
                if (token == tokens.getToken()) { read(); onSuccess() }
            } catch (value: CancellationException) {
                throw value
            } catch (value: Exception) {
                if (token == tokens.getToken()) {
                    // Reading again first aligns the state with the server, then the exception
                    // message, or a fallback text, is shown as the error.
                    read()
                    _state.value = _state.value.copy(error = value.message ?: "操作结果暂未确认，请刷新后核对。")
                }
            } finally {
                // After an account switch busy is left as is, and the next read() replaces the
                // whole state, including busy.
                if (token == tokens.getToken()) _state.value = _state.value.copy(busy = false)
            }
        }
    }
}
