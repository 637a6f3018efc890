package com.almevio.android.ui.workspace

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.network.RecordQueryWindow
import com.almevio.android.ui.me.MobileRecordPages
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** 按起止范围分页读取记录（可选带待办）；账号切换时清空旧状态。 */
class MobileRangeViewModel(application: Application) : AndroidViewModel(application) {
    private val tokens = TokenManager(application)
    private val _state = MutableStateFlow(MobileRangeState())
    val state: StateFlow<MobileRangeState> = _state.asStateFlow()
    private var job: Job? = null
    /**
     * Incremented by every load(). A coroutine writes state only if its revision still equals this
     * value.
     */
    private var generation = 0
    /**
     * Token that the current state belongs to. A different token at load() clears everything
     * first.
     */
    private var owner: String? = tokens.getToken()

    fun load(
        start: String,
        end: String,
        includeTodos: Boolean = false,
        zone: TimeZone = TimeZone.getDefault(),
    ) {
        val token = tokens.getToken()
        val scope = "$start:$end:$includeTodos"
        if (token != owner) {
            owner = token
            _state.value = MobileRangeState()
        }
        job?.cancel()
        val revision = ++generation
        // The same start:end:includeTodos scope keeps the old records visible while loading; a new
        // scope starts empty.
        _state.value = if (_state.value.scope == scope) {
            _state.value.copy(loading = true, error = null)
        } else {
            MobileRangeState(scope = scope, loading = true)
        }
        // This check comes after the cancel and the generation bump, so a blank token also stops
        // any earlier load from publishing.
        if (token.isBlank()) {
            _state.value = MobileRangeState(scope = scope, error = "请登录后查看")
            return
        }
        job = viewModelScope.launch {
            try {
                val api = MobileNoticeRequests.api(token)
                val records = mutableListOf<TimeRecord>()
                val paging = MobileRecordPages()
                var page = 1
                do {
                    ensureActive()
                    // Throws to stop paging. The catch then sees the changed token and returns
                    // without setting an error.
                    if (token != tokens.getToken()) throw IllegalStateException("账号已切换")
                    val (from, to) = RecordQueryWindow.resolve(start, end, zone, false)
                    val response = api.getRecords(from, to, 500, page)
                    val body = response.body()?.takeIf { response.isSuccessful && it.success }?.data
                        ?: throw IllegalStateException("记录未能完整读取")
                    // A record without an id gets a start|end|content string as its key for
                    // accept.
                    val ids = body.records.map { it.id?.toString() ?: "${it.startTime}|${it.endTime}|${it.content}" }
                    // accept 返回本页应保留的下标，以及是否还需继续翻页
                    val (indexes, continues) = paging.accept(ids, page, body.pagination.pages)
                    records += indexes.map { body.records[it] }
                    page += 1
                } while (continues)
                val todos = if (includeTodos) {
                    val response = api.getTodos()
                    response.body()?.takeIf { response.isSuccessful && it.success }?.data ?: throw IllegalStateException("待办未能读取")
                } else emptyList()
                ensureActive()
                // Silently drops the result if the account changed or a newer load() started.
                if (token != tokens.getToken() || revision != generation) return@launch
                _state.value = MobileRangeState(scope, records, todos, loaded = true)
            } catch (error: kotlinx.coroutines.CancellationException) {
                throw error
            } catch (error: Exception) {
                if (token != tokens.getToken() || revision != generation) return@launch
                _state.value = _state.value.copy(loading = false, error = "本次未能完整更新，请重试。已有内容保留。")
            }
        }
    }
}
