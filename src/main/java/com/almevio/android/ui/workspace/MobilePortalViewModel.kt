/*
 * Holds the account or membership portal screen state for the signed-in user and runs loads and
 * edits through MobilePortalEngine. Every load or action records the token it started under, and
 * its result is applied only if that token is still current, so a sign-out or user switch never
 * shows one user's data to another. A generation counter also drops results from loads that a
 * newer load has replaced. Edits run through perform, which needs a finished load and then reloads
 * the same kind afterwards.
 */
package com.almevio.android.ui.workspace

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.almevio.android.data.model.User
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MobilePortalViewModel(app: Application) : AndroidViewModel(app) {
    internal val tokens = TokenManager(app)
    private val engine = MobilePortalEngine(MobileLibraryHTTP(app)) { tokens.token }
    internal val _state = MutableStateFlow(MobilePortalState())
    val state = _state.asStateFlow()
    /**
     * Bumped by every load and by every token change, so an older load's number stops matching.
     */
    private var generation = 0
    /**
     * Token the current state belongs to; when the token changes, load clears the state before
     * fetching.
     */
    private var owner = tokens.token
    private var kind = MobilePortalKind.ACCOUNT

    /**
     * The destination is null when the asset is missing or unparsable; pending data is written
     * with commit, so it is on disk before the write returns.
     */
    internal val miniProgramCheckout by lazy {
        val preferences = app.getSharedPreferences("mini_program_return", Context.MODE_PRIVATE)
        MobileMiniProgramCheckout(
            destination = runCatching {
                app.assets.open("mini_program_member.json").bufferedReader().use {
                    Gson().fromJson(it, MobileMiniProgramDestination::class.java)
                }
            }.getOrNull(),
            owner = { tokens.token },
            read = { preferences.getString("pending.v1", null) },
            write = { value ->
                preferences.edit().also { editor ->
                    if (value == null) editor.remove("pending.v1")
                    else editor.putString("pending.v1", value)
                }.commit()
            },
        )
    }
/**
 * Omitting kind reloads whatever kind was last asked for. While a load or action is busy, the call
 * returns at once and reports false.
 */
fun load(kind: MobilePortalKind = this.kind, more: Boolean = false, done: ((Boolean) -> Unit)? = null) {
        this.kind = kind
        val current = tokens.token
        if (owner != current) {
            generation += 1
            owner = current
            _state.value = MobilePortalState()
        }
        if (state.value.busy) {
            done?.invoke(false)
            return
        }
        // For example, if load A gets 3 and a user switch makes the next load take 5, A's result
        // fails the check below and is dropped.
        val method = ++generation
        _state.value = state.value.copy(loaded = false, busy = true)
        viewModelScope.launch {
            var success = false
            try {
                val result = engine.load(kind, state.value.snapshot, more)
                // Results of a superseded load or of another signed-in user are dropped.
                if (method == generation && current == tokens.token) {
                    _state.value = MobilePortalState(result, loaded = true)
                    success = true
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                if (method == generation && current == tokens.token) {
                    _state.value = state.value.copy(busy = false, error = "本次未能更新，已有内容保留，请重试。")
                }
            } finally {
                // Reports success only if the token did not change while loading.
                done?.invoke(success && current == tokens.token)
            }
        }
    }
/**
 * True only after a finished member load for the same non-blank token.
 */
fun hasCurrentMembership(): Boolean =
        kind == MobilePortalKind.MEMBER &&
            state.value.loaded &&
            owner == tokens.token &&
            owner.isNotBlank()

    fun refreshTrialMembership(done: (Boolean) -> Unit) {
        load(MobilePortalKind.MEMBER, done = done)
    }
/**
 * Does nothing, and never calls done, unless a load has finished, nothing is busy and the token is
 * unchanged. On success it calls done and then reloads.
 */
private fun perform(done: () -> Unit = {}, action: suspend () -> Unit) {
        if (!state.value.loaded || state.value.busy || owner != tokens.token) return
        val current = owner
        _state.value = state.value.copy(busy = true, error = null)
        viewModelScope.launch {
            try {
                action()
                // If the user changed during the action, the state is left as is.
                if (current != tokens.token) return@launch
                _state.value = state.value.copy(busy = false)
                MobileLibraryEvents.changed()
                done()
                load()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (current == tokens.token) {
                    _state.value = state.value.copy(
                        busy = false,
                        error = "操作未完成：" + (error.message ?: "请重试") + "。输入保留，请核对后重试。",
                    )
                }
            }
        }
    }
/**
 * Token and account id are captured before the request, so the cached user's nickname is only
 * replaced when it is still that same account.
 */
fun profile(nickname: String? = null, zone: String? = null, done: () -> Unit = {}) {
        val current = tokens.token
        val signedIn = state.value.snapshot?.account?.id
        perform(
            done = {
                val saved = tokens.user
                if (
                    current == tokens.token &&
                    saved?.id == signedIn &&
                    nickname != null &&
                    saved != null
                ) {
                    tokens.saveUser(saved.copy(nickname = MobilePortalRules.nickname(nickname)))
                }
                done()
            },
            action = { engine.profile(nickname, zone) },
        )
    }
fun password(c: String, n: String, r: String, done: () -> Unit) =
        perform(done) { engine.password(c, n, r) }

    fun checkOrder(no: String) = perform { engine.checkOrder(no) }
}
