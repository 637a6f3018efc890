/*
 * Binds all the composer state that the save routine needs into one no-argument callback, so a
 * save control can start a save without knowing save's long parameter list. It passes the holders
 * themselves, not snapshots of their values, so save sees whatever the form holds at the moment of
 * the call.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields stay live between calls. Plain values such as owner, locked, fullPage
 * and gapEnd are fixed when the action is built, as are the engine, store, cache and onSuccess, so
 * a change to any of them needs a new action.
 */
internal class MobileSupplementSaveAction(
    private val scope: CoroutineScope,
    private val owner: String,
    private val tokens: TokenManager,
    private val active: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val uploading: MutableState<Boolean>,
    private val recognizing: MutableState<Boolean>,
    private val cacheError: MutableState<String?>,
    private val timerMode: MutableState<Boolean>,
    private val locked: Boolean,
    private val cache: MobileComposerDraftCache,
    private val store: MobileOpenRecordStore,
    private val text: MutableState<String>,
    private val finished: MutableState<Boolean>,
    private val from: MutableLongState,
    private val to: MutableLongState,
    private val tags: MutableState<List<String>>,
    private val rating: MutableIntState,
    private val images: MutableState<List<String>>,
    private val selectedTodoId: MutableState<Int?>,
    private val linkedTitle: MutableState<String?>,
    private val intent: MutableState<String?>,
    private val pendingBody: MutableState<JsonObject?>,
    private val onSuccess: () -> Unit,
    private val error: MutableState<String?>,
    private val fullPage: Boolean,
    private val engine: MobileSupplementEngine,
    private val gapEnd: Long?,
    private val known: MutableState<List<String>>,
    private val attempted: MutableState<Boolean>,
    private val manualTags: MutableState<List<String>>,
    private val suppressed: MutableState<Set<String>>,
    private val restored: MutableState<Boolean>,
    private val parseError: MutableState<String?>,
    private val aiOriginal: MutableState<String?>
) : () -> Unit {
    // Each call starts a fresh save with the current holder contents; nothing here stops a second
    // call while busy is set.
    override fun invoke() {
        // Named arguments mean reordering the fields cannot swap like-typed holders such as busy
        // and uploading or from and to; this action always passes forceBlank = false.
        save(
            scope = scope,
            owner = owner,
            tokens = tokens,
            active = active,
            busy = busy,
            uploading = uploading,
            recognizing = recognizing,
            cacheError = cacheError,
            timerMode = timerMode,
            locked = locked,
            cache = cache,
            store = store,
            text = text,
            finished = finished,
            from = from,
            to = to,
            tags = tags,
            rating = rating,
            images = images,
            selectedTodoId = selectedTodoId,
            linkedTitle = linkedTitle,
            intent = intent,
            pendingBody = pendingBody,
            onSuccess = onSuccess,
            error = error,
            fullPage = fullPage,
            engine = engine,
            gapEnd = gapEnd,
            known = known,
            attempted = attempted,
            manualTags = manualTags,
            suppressed = suppressed,
            restored = restored,
            parseError = parseError,
            aiOriginal = aiOriginal,
            forceBlank = false
        )
    }

}
