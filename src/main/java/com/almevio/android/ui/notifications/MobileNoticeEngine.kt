/*
 * Keeps the notice list for the current account and publishes it as a read-only StateFlow. load
 * fetches the list, select opens an item and marks it read, and retryRead repeats that mark for
 * the selected item. Every suspending call captures the account token and a generation number, and
 * applies its result only if both still match. syncOwner wipes all state when owner() changes, and
 * invalidate bumps the generation so that replies already in flight are dropped. A successful read
 * also bumps MobileNoticeEvents.version.
 */
package com.almevio.android.ui.notifications

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MobileNoticeEngine(
    private val api: MobileNoticeAPI,
    private val owner: () -> String
) {
    private var account = ""
    /**
     * Raised by load, invalidate and account changes. markRead reuses the current value, so
     * parallel reads of different ids do not cancel each other.
     */
    private var generation = 0
    private val _state = MutableStateFlow(MobileNoticeState())
    val state: StateFlow<MobileNoticeState> = _state.asStateFlow()

    /**
     * The list and the loaded flag survive. Pending loads and reads lose their results because the
     * generation has moved on.
     */
    fun invalidate() {
        generation += 1
        _state.value = _state.value.copy(loading = false, selectedID = null, reading = emptySet(), readErrors = emptyMap())
    }

    /**
     * Any change in owner() resets the whole state, including the list, so one account's notices
     * never stay visible under another.
     */
    private fun syncOwner() {
        val token = owner()
        if (account != token) {
            generation += 1
            account = token
            _state.value = MobileNoticeState()
        }
    }

    /**
     * Example: load captures revision 3, then invalidate moves generation to 4, so the reply is
     * ignored.
     */
    private fun current(token: String, revision: Int) = token == owner() && account == token && generation == revision

    suspend fun load() {
        syncOwner()
        // A reload would bump the generation and discard pending read results, so load waits until
        // no read is pending.
        if (_state.value.reading.isNotEmpty()) return
        val revision = ++generation
        val token = account
        if (token.isBlank()) {
            _state.value = MobileNoticeState(error = "请登录后查看公告通知")
            return
        }
        _state.value = _state.value.copy(loading = true, error = null, reading = emptySet(), readErrors = emptyMap())
        try {
            val data = api.list(token).also { coroutineContext.ensureActive() }
            if (!current(token, revision)) return
            val ids = data.notifications.map { it.id }
            // A duplicate or non-positive id makes check throw, and the catch below reports that
            // as an ordinary load failure.
            check(ids.size == ids.distinct().size && data.notifications.all { it.id > 0 })
            // The selection is kept only if the new list still contains that id.
            val selected = _state.value.selectedID?.takeIf { wanted -> data.notifications.any { it.id == wanted } }
            _state.value = _state.value.copy(loading = false, loaded = true, list = data.notifications, selectedID = selected)
        } catch (error: Exception) {
            // A cancellation clears loading without setting a message and is rethrown so the
            // calling coroutine still cancels.
            if (current(token, revision)) _state.value = _state.value.copy(
                loading = false,
                error = if (error is CancellationException) null else "公告暂时加载失败，请重试"
            )
            if (error is CancellationException) throw error
        }
    }

    suspend fun select(id: Int) {
        syncOwner()
        // Selection is ignored during a load and for ids that are not in the list.
        if (_state.value.loading) return
        _state.value.list.find { it.id == id } ?: return
        _state.value = _state.value.copy(selectedID = id)
        markRead(id)
    }

    fun back() { _state.value = _state.value.copy(selectedID = null) }

    suspend fun retryRead() { _state.value.selectedID?.let { markRead(it) } }

    private suspend fun markRead(id: Int) {
        val token = account
        val snapshot = _state.value
        // The account cached by syncOwner must still equal owner(), and no load may be running.
        if (token.isBlank() || token != owner() || snapshot.loading) return
        val item = snapshot.list.find { it.id == id } ?: return
        if (item.isRead || snapshot.reading.contains(id)) return
        val revision = generation
        // Marking the id as pending and clearing its old error lets the UI show progress instead
        // of the retry hint.
        _state.value = snapshot.copy(reading = snapshot.reading + id, readErrors = snapshot.readErrors - id)
        try {
            api.read(id, token)
            coroutineContext.ensureActive()
            if (!current(token, revision)) return
            // The state is read again because other calls may have changed it during the
            // suspension.
            val latest = _state.value
            _state.value = latest.copy(
                list = latest.list.map { if (it.id == id) it.copy(isRead = true) else it },
                reading = latest.reading - id
            )
            MobileNoticeEvents.changed()
        } catch (error: Exception) {
            if (current(token, revision)) {
                val latest = _state.value
                _state.value = latest.copy(
                    reading = latest.reading - id,
                    readErrors = if (error is CancellationException) latest.readErrors
                    else latest.readErrors + (id to "已读状态未同步，点此重试")
                )
            }
            if (error is CancellationException) throw error
        }
    }
}
