/*
 * Packages everything save needs into a single no-argument callback: the coroutine scope, tokens,
 * busy and upload flags, draft fields, the supplement engine and parse state. A save button then
 * only has to hold one object. Each invocation forwards the captured values to save in its
 * positional order.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

/**
 * gapEnd is nullable. Like fullPage, locked and owner, it is fixed when the action is built. The
 * other MutableState holders are shared with the screen, so save sees their contents at the moment
 * of the call.
 */
class SaveAction(
    private val scope: CoroutineScope,
    private val owner: String,
    private val tokens: TokenManager,
    private val active: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val uploading: MutableState<Boolean>,
    private val recognizing: MutableState<Boolean>,
    private val cacheError: MutableState<String>,
    private val timerMode: MutableState<Boolean>,
    private val locked: Boolean,
    private val cache: MobileComposerDraftCache,
    private val recordStore: MobileOpenRecordStore,
    private val text: MutableState<String>,
    private val finished: MutableState<Boolean>,
    private val from: MutableLongState,
    private val to: MutableLongState,
    private val tags: MutableState<List<String>>,
    private val rating: MutableIntState,
    private val images: MutableState<List<String>>,
    private val selectedTodoId: MutableState<Int>,
    private val linkedTitle: MutableState<String>,
    private val intent: MutableState<String>,
    private val pendingBody: MutableState<JsonObject>,
    private val onSuccess: () -> Unit,
    private val error: MutableState<String>,
    private val fullPage: Boolean,
    private val engine: MobileSupplementEngine,
    private val gapEnd: Long?,
    private val known: MutableState<List<String>>,
    private val attempted: MutableState<Boolean>,
    private val manualTags: MutableState<List<String>>,
    private val suppressed: MutableState<Set<String>>,
    private val restored: MutableState<Boolean>,
    private val parseError: MutableState<String>,
    private val aiOriginal: MutableState<String>
) : () -> Unit {
    // The last argument is a literal true with no matching constructor parameter, so every save
    // started here passes it. A different flag needs a direct call to save.
    override fun invoke() = save(scope, owner, tokens, active, busy, uploading, recognizing, cacheError, timerMode, locked, cache, recordStore, text, finished, from, to, tags, rating, images, selectedTodoId, linkedTitle, intent, pendingBody, onSuccess, error, fullPage, engine, gapEnd, known, attempted, manualTags, suppressed, restored, parseError, aiOriginal, true)
}
