/*
 * Wraps the dialog's close logic as a no-argument function object. The constructor captures the
 * dismiss callback, draft cache, token manager, owner and every draft state holder, and each call
 * forwards them unchanged to mobileSupplementDialogClose. Because it captures the MutableState
 * objects rather than their values, the close logic sees the state current at click time, not at
 * construction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.almevio.android.utils.TokenManager

internal class MobileSupplementDialogCloseAction(
    private val onDismiss: () -> Unit,
    private val uploading: MutableState<Boolean>,
    private val cache: MobileComposerDraftCache,
    private val tokens: TokenManager,
    private val owner: String,
    private val finished: MutableState<Boolean>,
    private val from: MutableLongState,
    private val to: MutableLongState,
    private val text: MutableState<String>,
    private val tags: MutableState<List<String>>,
    private val rating: MutableIntState,
    private val images: MutableState<List<String>>,
    private val selectedTodoId: MutableState<Int?>,
    private val linkedTitle: MutableState<String?>,
    private val intent: MutableState<String?>,
    private val pendingBody: MutableState<JsonObject?>,
    private val timerMode: MutableState<Boolean>,
    private val cacheError: MutableState<String?>,
) : Function0<Unit> {
    /**
     * Every captured field is passed by name, so adding a draft field means changing the
     * constructor, this call and mobileSupplementDialogClose together.
     */
    override fun invoke() {
        mobileSupplementDialogClose(
            onDismiss = onDismiss,
            uploading = uploading,
            cache = cache,
            tokens = tokens,
            owner = owner,
            finished = finished,
            from = from,
            to = to,
            text = text,
            tags = tags,
            rating = rating,
            images = images,
            selectedTodoId = selectedTodoId,
            linkedTitle = linkedTitle,
            intent = intent,
            pendingBody = pendingBody,
            timerMode = timerMode,
            cacheError = cacheError,
        )
    }
}
