/*
 * Packages a draft restore as a no-argument callback. The constructor captures the draft cache,
 * the owner string and every composer state holder, and invoking it hands them all to restoreDraft
 * in one call. Because it is a () -> Unit, it can go wherever a plain click or effect lambda is
 * expected.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

private class RestoreDraftAction(
    private val cache: MobileComposerDraftCache?,
    private val owner: String,
    private val from: MutableLongState,
    private val to: MutableLongState,
    private val text: MutableState<String>,
    private val tags: MutableState<List<String>>,
    private val manualTags: MutableState<List<String>>,
    private val rating: MutableIntState,
    private val images: MutableState<List<String>>,
    private val selectedTodoId: MutableState<Int?>,
    private val linkedTitle: MutableState<String>,
    private val intent: MutableState<String>,
    private val pendingBody: MutableState<JsonObject>,
    private val attempted: MutableState<Boolean>,
    private val timerMode: MutableState<Boolean>,
    private val restored: MutableState<Boolean>,
    private val cacheError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Arguments are passed by position, so their order must match restoreDraft's parameter
        // list. Swapping two holders of the same type would still compile.
        restoreDraft(
            cache,
            owner,
            from,
            to,
            text,
            tags,
            manualTags,
            rating,
            images,
            selectedTodoId,
            linkedTitle,
            intent,
            pendingBody,
            attempted,
            timerMode,
            restored,
            cacheError
        )
    }
}
