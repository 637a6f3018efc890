/*
 * Packages the dialog's close action as a no-argument function object. The constructor captures
 * the dismiss callback, draft cache, token manager, owner string and the Compose state holders for
 * every dialog field. invoke hands all of them unchanged to closeDialog. It captures the holders
 * rather than their values, so each call sees what the dialog holds at that moment, and one
 * instance stays valid across recompositions.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.almevio.android.utils.TokenManager

@Suppress("FunctionName", "FunctionNaming", "FunctionParameterNaming", "TooManyFunctions", "ViewModelForwarding")
private class MobileSupplementDialogCloseHandler(
    private val onDismiss: () -> Unit,
    private val uploadingState: MutableState<Boolean>,
    private val cache: MobileComposerDraftCache,
    private val tokens: TokenManager,
    private val owner: String,
    private val finishedState: MutableState<Boolean>,
    private val fromState: MutableLongState,
    private val toState: MutableLongState,
    private val textState: MutableState<String>,
    private val tagsState: MutableState<List<String>>,
    private val ratingState: MutableIntState,
    private val imagesState: MutableState<List<String>>,
    private val selectedTodoIdState: MutableState<Int?>,
    private val linkedTitleState: MutableState<String>,
    private val intentState: MutableState<String>,
    private val pendingBodyState: MutableState<JsonObject?>,
    private val timerModeState: MutableState<Boolean>,
    private val cacheErrorState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Named arguments stop the same-typed parameters, such as the several MutableState<String>
        // and MutableState<Boolean> holders, from being swapped by position. The compiler would
        // not catch such a swap.
        closeDialog(
            onDismiss = onDismiss,
            uploadingState = uploadingState,
            cache = cache,
            tokens = tokens,
            owner = owner,
            finishedState = finishedState,
            fromState = fromState,
            toState = toState,
            textState = textState,
            tagsState = tagsState,
            ratingState = ratingState,
            imagesState = imagesState,
            selectedTodoIdState = selectedTodoIdState,
            linkedTitleState = linkedTitleState,
            intentState = intentState,
            pendingBodyState = pendingBodyState,
            timerModeState = timerModeState,
            cacheErrorState = cacheErrorState)
    }
}
