/*
 * Bundles the composer's draft fields, stores and token manager into one no-argument callback, so
 * a UI element can trigger startNow without capturing every value itself.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.almevio.android.utils.TokenManager

class StartNowAction(
    private val locked: Boolean,
    private val cache: MobileComposerDraftCache,
    private val recordStore: MobileOpenRecordStore,
    private val owner: String,
    private val tokens: TokenManager,
    private val active: MutableState<Boolean>,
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
    private val timerMode: MutableState<Boolean>,
    private val cacheError: MutableState<String>,
    private val onSuccess: () -> Unit
) : () -> Unit {
    /**
     * Arguments go to startNow positionally, in its parameter order. locked and owner are plain
     * values fixed when the action is built, so changing them needs a new instance. The
     * MutableState holders are shared references, so each call works on their current contents
     * rather than on a snapshot.
     */
    override fun invoke() = startNow(locked, cache, recordStore, owner, tokens, active, text, finished, from, to, tags, rating, images, selectedTodoId, linkedTitle, intent, pendingBody, timerMode, cacheError, onSuccess)
}
