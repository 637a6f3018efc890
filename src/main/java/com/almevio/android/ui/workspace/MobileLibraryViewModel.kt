/*
 * Holds the library screen's state for the signed-in account and sends loads, edits and tag merges
 * through the library and merge engines. Each coroutine captures the token it started under and
 * drops its outcome if the token has changed by the time it finishes, so results for one account
 * never reach another's state. Edits run only after a load has succeeded; when an edit succeeds it
 * announces the change, runs the caller's callback and reloads the last-requested kind. Coroutine
 * cancellation is always rethrown rather than shown as an error.
 */
package com.almevio.android.ui.workspace

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MobileLibraryViewModel(application: Application) : AndroidViewModel(application) {
    internal val tokens = TokenManager(application)
    /**
     * The lambda reads the token on every request, so engine calls use whichever account is signed
     * in at that moment.
     */
    private val engine = MobileLibraryEngine(MobileLibraryHTTP(application)) { tokens.token }
    private val _state = MutableStateFlow(MobileLibraryState())
    val state: StateFlow<MobileLibraryState> = _state.asStateFlow()
    private var job: Job? = null
    /**
     * The account the current state belongs to; comparing it with the live token detects an
     * account switch.
     */
    private var owner = tokens.token
    /**
     * Remembered so that load() with no argument, as called after each edit, refreshes the same
     * kind.
     */
    private var kind = MobileLibraryKind.PREFERENCES
    private val merger = MobileTagMergeEngine(MobileLibraryHTTP(application)) { tokens.token }

    fun load(kind: MobileLibraryKind = this.kind) {
        val account = tokens.token
        this.kind = kind
        // A different signed-in account starts from an empty state.
        if (owner != account) { _state.value = MobileLibraryState(); owner = account }
        // This check comes after the reset, so a switch clears busy and lets the new account load
        // at once; otherwise a running load wins and a blank token requests nothing.
        if (_state.value.busy || account.isBlank()) return
        job?.cancel()
        // Clearing loaded makes perform refuse edits until the new snapshot arrives.
        _state.value = _state.value.copy(busy = true, loaded = false)
        job = viewModelScope.launch {
            try {
                val loaded = engine.load(kind)
                ensureActive()
                // Drop results that arrive after the account changed.
                if (tokens.token != account) return@launch
                // Fields not passed here take their MobileLibraryState defaults.
                _state.value = MobileLibraryState(snapshot = loaded, loaded = true)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // The previous snapshot stays in place; only busy and the message change.
                if (tokens.token == account) _state.value = _state.value.copy(
                    busy = false,
                    error = "本次未能更新，请重试。已有内容保留。"
                )
            }
        }
    }

    private fun perform(onSuccess: () -> Unit = {}, action: suspend () -> Unit) {
        // Edits are dropped silently before the first successful load, while loading, or after an
        // account switch that no load has caught up with yet.
        if (!_state.value.loaded || _state.value.busy || owner != tokens.token) return
        val account = owner
        _state.value = _state.value.copy(busy = true, error = null)
        viewModelScope.launch {
            try {
                action()
                if (account != tokens.token) return@launch
                _state.value = _state.value.copy(busy = false)
                MobileLibraryEvents.changed()
                onSuccess()
                load()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (account == tokens.token) _state.value = _state.value.copy(
                    busy = false,
                    error = "${error.message ?: "保存未成功"} 输入已保留；结果未确认时请先刷新核对。"
                )
            }
        }
    }

    fun saveQuick(draft: MobileQuickDraft, previous: MobileQuickItem?, onSuccess: () -> Unit) =
        perform(onSuccess) { engine.saveQuick(draft, previous) }
    fun deleteQuick(item: MobileQuickItem, onSuccess: () -> Unit) =
        perform(onSuccess) { engine.deleteQuick(item) }
    fun addTag(name: String, onSuccess: () -> Unit) {
        // Read when the call is made, before the action runs; with no snapshot this is an empty
        // set.
        val known = _state.value.snapshot?.account?.tags.orEmpty().toSet()
        perform(onSuccess) { engine.addTag(name, known) }
    }
    fun rename(tag: String, name: String, onSuccess: () -> Unit) =
        perform(onSuccess) { engine.rename(tag, name) }
    fun archive(tag: String, restore: Boolean, onSuccess: () -> Unit = {}) = perform(onSuccess) { engine.archive(tag, restore) }
    fun color(tag: String, hex: String, onSuccess: () -> Unit) =
        perform(onSuccess) { engine.color(tag, hex) }
    fun deleteTag(tag: String, onSuccess: () -> Unit) = perform(onSuccess) { engine.deleteTag(tag) }

    fun previewMerge(source: String, target: String, onResult: (MobileTagChronicleRules.MergePreview?, String?) -> Unit) {
        val account = tokens.token
        // Neither loaded nor saving is checked, and no flag is set; a result for a switched
        // account is discarded without calling onResult.
        if (account.isBlank() || _state.value.busy) return
        viewModelScope.launch {
            try {
                val preview = merger.preview(source, target)
                if (tokens.token == account) onResult(preview, null)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (tokens.token == account) onResult(null, error.message ?: "预估失败，请稍后重试")
            }
        }
    }

    /**
     * Goes through perform, so the same guards, busy flag and reload apply as for other edits.
     */
    fun merge(
        source: String,
        target: String,
        preview: MobileTagChronicleRules.MergePreview,
        onSuccess: () -> Unit
    ) = perform(onSuccess) { merger.execute(source, target, preview) }
}
