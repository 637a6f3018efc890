/*
 * Wraps the dialog's save action as a no-argument function. The constructor collects the coroutine
 * scope, owner, token manager, draft cache, open record store, supplement engine and every state
 * holder the dialog edits. invoke forwards them all to saveDialog. State holders are read when the
 * save runs. locked, fullPage and gapEnd are plain values fixed when the handler is built, so a
 * change to any of those needs a new instance.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope

/**
 * Besides field values, the handler carries progress flags (active, busy, uploading, recognizing)
 * and error holders (errorState, cacheErrorState, parseErrorState). saveDialog receives the very
 * holder objects the rest of the dialog uses, not copies of their values.
 */
@Suppress("FunctionName", "FunctionNaming", "FunctionParameterNaming", "TooManyFunctions", "ViewModelForwarding")
private class MobileSupplementDialogSaveHandler(
    private val scope: CoroutineScope,
    private val owner: String,
    private val tokens: TokenManager,
    private val activeState: MutableState<Boolean>,
    private val busyState: MutableState<Boolean>,
    private val uploadingState: MutableState<Boolean>,
    private val recognizingState: MutableState<Boolean>,
    private val cacheErrorState: MutableState<String>,
    private val timerModeState: MutableState<Boolean>,
    private val locked: Boolean,
    private val cache: MobileComposerDraftCache,
    private val store: MobileOpenRecordStore,
    private val textState: MutableState<String>,
    private val finishedState: MutableState<Boolean>,
    private val fromState: MutableLongState,
    private val toState: MutableLongState,
    private val tagsState: MutableState<List<String>>,
    private val ratingState: MutableIntState,
    private val imagesState: MutableState<List<String>>,
    private val selectedTodoIdState: MutableState<Int?>,
    private val linkedTitleState: MutableState<String>,
    private val intentState: MutableState<String>,
    private val pendingBodyState: MutableState<JsonObject?>,
    private val onSuccess: () -> Unit,
    private val errorState: MutableState<String>,
    private val fullPage: Boolean,
    private val engine: MobileSupplementEngine,
    private val gapEnd: Long?,
    private val knownState: MutableState<List<String>>,
    private val attemptedState: MutableState<Boolean>,
    private val manualTagsState: MutableState<List<String>>,
    private val suppressedState: MutableState<Set<String>>,
    private val restoredState: MutableState<Boolean>,
    private val parseErrorState: MutableState<String?>,
    private val aiOriginalState: MutableState<String>
) : () -> Unit {
    // gapEnd is nullable and is passed through as is. This class checks neither it nor any other
    // argument.
    override fun invoke() {
        // pendingStored is always true here and has no constructor parameter, so every save
        // started through this handler runs with that flag set. A caller that needs another value
        // must call saveDialog directly. Named arguments keep the many same-typed state parameters
        // from positional mix-ups.
        saveDialog(
            scope = scope,
            owner = owner,
            tokens = tokens,
            activeState = activeState,
            busyState = busyState,
            uploadingState = uploadingState,
            recognizingState = recognizingState,
            cacheErrorState = cacheErrorState,
            timerModeState = timerModeState,
            locked = locked,
            cache = cache,
            store = store,
            textState = textState,
            finishedState = finishedState,
            fromState = fromState,
            toState = toState,
            tagsState = tagsState,
            ratingState = ratingState,
            imagesState = imagesState,
            selectedTodoIdState = selectedTodoIdState,
            linkedTitleState = linkedTitleState,
            intentState = intentState,
            pendingBodyState = pendingBodyState,
            onSuccess = onSuccess,
            errorState = errorState,
            fullPage = fullPage,
            engine = engine,
            gapEnd = gapEnd,
            knownState = knownState,
            attemptedState = attemptedState,
            manualTagsState = manualTagsState,
            suppressedState = suppressedState,
            restoredState = restoredState,
            parseErrorState = parseErrorState,
            aiOriginalState = aiOriginalState,
            pendingStored = true)
    }
}
