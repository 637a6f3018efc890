/*
 * Packages the dialog's save step as a no-argument function object. On each call it hands the
 * coroutine scope, owner, token manager, draft cache, open-record store, supplement engine and all
 * draft, tag and status state holders to mobileSupplementDialogSave. The state holders are the
 * same kinds of objects the close, text-change and column-content classes capture, so a save reads
 * the values they last wrote. Plain values such as locked, fullPage and gapEnd are fixed when the
 * object is built.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

/**
 * The thirty-five captured fields map one to one onto named parameters of
 * mobileSupplementDialogSave. Because they are passed by name, reordering the constructor cannot
 * swap two holders of the same type, such as from and to.
 */
internal class MobileSupplementDialogSaveAction(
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
    private val clock: MobileOpenRecordStore,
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
    private val aiOriginal: MutableState<String?>,
) : Function0<Unit> {
    // expectedDirty is the one argument not taken from a field; this action always passes false
    // for it.
    override fun invoke() {
        mobileSupplementDialogSave(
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
            clock = clock,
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
            expectedDirty = false,
        )
    }
}
