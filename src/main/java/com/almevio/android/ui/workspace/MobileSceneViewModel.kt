/*
 * Runs a two-step scene picker: load fetches the scene profile, choose and next build a selection
 * and a tag list, and save sends them with PUT. All screen data lives in one StateFlow that each
 * step replaces or copies. The gen counter and the owner token guard every coroutine: a result is
 * applied only if no reset or newer load bumped gen and the token is unchanged.
 */
package com.almevio.android.ui.workspace

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.almevio.android.data.model.User
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MobileSceneViewModel(app: Application) : AndroidViewModel(app) {
    companion object { val promptChecked = mutableSetOf<String>() }
    private val tokens = TokenManager(app)
    private val engine = MobileSocialEngine(MobileSocialRemote(app), { tokens.getToken() }, MobileSocialLedger.shared)
    private val _state = MutableStateFlow(MobileSceneState())
    val state: StateFlow<MobileSceneState> = _state.asStateFlow()
    /**
     * Generation counter: load and reset increment it, and coroutines compare their captured copy
     * before writing state.
     */
    private var gen = 0
    /**
     * Token the current state belongs to; load calls reset when the stored token differs from it.
     */
    private var owner: String? = tokens.getToken()
    fun reset() {
        gen++
        owner = tokens.getToken()
        _state.value = MobileSceneState()
    }
    fun load(conflict: Boolean = false, done: ((Boolean) -> Unit)? = null) {
        if (owner != tokens.getToken()) reset()
        // A load while saving is dropped so it cannot replace the state and clear the saving flag.
        if (_state.value.saving) return
        val seq = ++gen
        val captured = owner
        _state.value = MobileSceneState(loading = true)
        viewModelScope.launch {
            try {
                val data = engine.call("/users/scene-profile") as JsonObject
                // A missing or non-array customTags makes check throw, which the catch turns into
                // the unavailable error.
                check(data.get("customTags")?.isJsonArray == true)
                // Results are applied only if no newer request or account switch happened meanwhile
                if (seq == gen && captured == tokens.getToken()) {
                    // Selected scenes are read from profile.current.scenes; a conflict reload also
                    // carries the notice for the user.
                    _state.value = MobileSceneState(data = data, selected = strings(child(child(data, "profile"), "current"), "scenes"), loaded = true, error = if (conflict) "选择已在其他端更新，请核对后重新确认。" else null)
                    done?.invoke(flag(data, "eligible"))
                }
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                if (seq == gen && captured == tokens.getToken()) _state.value = MobileSceneState(error = "使用场景暂不可用，请重试。")
                // Unlike success, done is called with false even when the result is stale.
                done?.invoke(false)
            }
        }
    }
    fun choose(id: String) {
        val snap = _state.value
        if (!snap.loaded || snap.saving) return
        val adjusted = MobileSocialRules.toggle(snap.selected, id)
        // If toggle returns the selection unchanged, the id was rejected and an error is shown
        // instead.
        _state.value = snap.copy(selected = adjusted, error = if (adjusted == snap.selected) "最多选择两个场景，可先取消一个。" else null)
    }
    fun next() {
        val snap = _state.value
        if (!snap.loaded || snap.selected.isEmpty() || snap.saving) return
        // Suggested tags exclude stored custom tags, so suggestions [a, b, c] with customTags [b]
        // give [a, c]; pending 1 opens the tag step.
        _state.value = snap.copy(step = 1, tags = (MobileSocialRules.tags(snap.selected) - strings(snap.data, "customTags").toSet()), error = null)
    }
    fun previous() { if (!_state.value.saving) _state.value = _state.value.copy(step = 0) }
    /**
     * Custom tags are fixed and cannot be toggled here.
     */
    fun toggleTag(tag: String) { val snap = _state.value; if (!snap.saving && !strings(snap.data, "customTags").contains(tag)) _state.value = snap.copy(tags = if (tag in snap.tags) snap.tags - tag else snap.tags + tag) }
    fun save(skip: Boolean = false, done: () -> Unit) {
        val snap = _state.value; if (!snap.loaded || snap.loading || snap.saving || owner != tokens.getToken()) return
        // gen is captured without incrementing, so only a later reset or load makes this save
        // stale.
        val seq = gen; val captured = owner; _state.value = snap.copy(saving = true, error = null)
        viewModelScope.launch {
            try {
                // Skipping sends no tags; the stored revision goes with the body, which lets the
                // server answer 409 on a conflict.
                val current = child(snap.data, "profile"); val body = MobileSocialRules.sceneBody(snap.selected, if (skip) emptyList() else snap.tags, strings(snap.data, "customTags"), count(current, "revision"), skip)
                val saved = engine.call("/users/scene-profile", "PUT", body) as JsonObject
                val profile = child(saved, "profile"); check(!profile.entrySet().isEmpty() && saved.get("customTags")?.isJsonArray == true)
                // During a save only reset can change gen, and reset has already replaced the
                // state, so nothing needs clearing.
                if (seq != gen || captured != tokens.getToken()) return@launch
                _state.value = snap.copy(data = saved, saving = false)
                MobileLibraryEvents.changed()
                // Refresh the stored user in the background; failures are ignored
                viewModelScope.launch { runCatching { val refreshed = engine.call("/auth/me") as JsonObject; if (captured == tokens.getToken()) { val user = Gson().fromJson(if (refreshed.has("user")) refreshed.get("user") else refreshed, User::class.java); tokens.saveUser(user); MobileLibraryEvents.changed() } } }
                if (seq == gen && captured == tokens.getToken()) done()
            } catch (error: Exception) {
                // Cancellation is rethrown so the scope can stop; other errors keep the snapshot's
                // selection and tags.
                if (error is CancellationException) throw error
                // A 409 means the profile changed elsewhere, so it is reloaded with a conflict notice
                if (seq == gen && captured == tokens.getToken()) { _state.value = snap.copy(saving = false, error = error.message ?: "保存失败，选择已保留"); if ((error as? MobileSocialHTTPError)?.status == 409) load(true) }
            }
        }
    }
}
