/*
 * Helpers for a record composer built on Compose state holders: they snapshot the fields into a
 * MobileComposerDraft, write it to a draft cache, restore it into the states, and parse typed text
 * into tags and a time interval. Writes happen only while the record is unfinished, a cache exists
 * and the token still equals the baseline captured for this owner. close and startNow both save
 * through persist first. startNow then begins an open record and, once that reports back while
 * still live, marks the draft finished and clears it with the write receipt. Failures land in
 * errorState instead of being thrown.
 */
package com.almevio.android.ui.workspace

import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.utils.TokenManager

/**
 * Builds the draft by position from current values, so the argument order must match
 * MobileComposerDraft's constructor; several fields share a type, so a swap would still compile.
 */
internal fun value(
    startState: MutableLongState,
    endState: MutableLongState,
    textState: MutableState<String>,
    tagState: MutableState<List<String>>,
    ratingState: MutableIntState,
    imageState: MutableState<List<String>>,
    sourceState: MutableState<Int?>,
    projectState: MutableState<String>,
    intentState: MutableState<String>,
    bodyState: MutableState<JsonObject?>,
    timerState: MutableState<Boolean>,
): MobileComposerDraft =
    MobileComposerDraft(
        startState.longValue, endState.longValue, textState.value, tagState.value, ratingState.intValue,
        imageState.value, sourceState.value, projectState.value, intentState.value, bodyState.value, timerState.value,
    )

internal fun persist(
    cache: MobileComposerDraftCache?,
    manager: TokenManager,
    baseline: String,
    finishedState: MutableState<Boolean>,
    startState: MutableLongState,
    endState: MutableLongState,
    textState: MutableState<String>,
    tagState: MutableState<List<String>>,
    ratingState: MutableIntState,
    imageState: MutableState<List<String>>,
    sourceState: MutableState<Int?>,
    projectState: MutableState<String>,
    intentState: MutableState<String>,
    bodyState: MutableState<JsonObject?>,
    timerState: MutableState<Boolean>,
    errorState: MutableState<String?>,
): MobileComposerReceipt? {
    // Returns null without writing once the record is finished, when there is no cache, or after
    // the token has changed, so a screen left from an earlier session cannot overwrite the current
    // owner's draft.
    if (finishedState.value || cache == null || manager.token != baseline) return null
    return try {
        val receipt = cache.write(
            value(
                startState, endState, textState, tagState, ratingState,
                imageState, sourceState, projectState, intentState, bodyState, timerState,
            ),
        )
        // A successful write clears any earlier error message.
        errorState.value = null
        receipt
    } catch (e: Exception) {
        // On failure the message is kept and null is returned, which callers read as "not saved".
        errorState.value = e.message
        null
    }
}

internal fun restore(
    cache: MobileComposerDraftCache?,
    baseline: String,
    startState: MutableLongState,
    endState: MutableLongState,
    textState: MutableState<String>,
    tagState: MutableState<List<String>>,
    baseTagState: MutableState<List<String>>,
    ratingState: MutableIntState,
    imageState: MutableState<List<String>>,
    sourceState: MutableState<Int?>,
    projectState: MutableState<String>,
    intentState: MutableState<String>,
    bodyState: MutableState<JsonObject?>,
    pendingState: MutableState<Boolean>,
    timerState: MutableState<Boolean>,
    restoredState: MutableState<Boolean>,
    errorState: MutableState<String?>,
) {
    try {
        // With no cache or nothing stored, every state is left as it is, but errorState is still
        // cleared.
        val draft = cache?.read()?.value
        if (draft != null) {
            startState.longValue = draft.start
            endState.longValue = draft.end
            textState.value = draft.text
            tagState.value = draft.tags
            // baseTagState receives the same restored list as tagState.
            baseTagState.value = draft.tags
            ratingState.intValue = draft.rating
            imageState.value = draft.images
            sourceState.value = draft.todoId
            projectState.value = draft.linkedTitle
            intentState.value = draft.intent
            bodyState.value = draft.pendingBody
            // The pending flag is true exactly when a pending body was restored.
            pendingState.value = draft.pendingBody != null
            timerState.value = draft.timer
            restoredState.value = true
            // Bind the shared ledger to this owner and put the restored pending body back under its intent.
            MobileSupplementLedger.shared.use(baseline)
            // deepCopy gives the ledger its own JsonObject, so later edits through bodyState and
            // edits through the ledger do not reach each other.
            draft.pendingBody?.let { MobileSupplementLedger.shared.pending[draft.intent] = it.deepCopy() }
        }
        errorState.value = null
    } catch (e: Exception) {
        errorState.value = e.message
    }
}

internal fun close(
    onClose: () -> Unit,
    closingState: MutableState<Boolean>,
    cache: MobileComposerDraftCache?,
    manager: TokenManager,
    baseline: String,
    finishedState: MutableState<Boolean>,
    startState: MutableLongState,
    endState: MutableLongState,
    textState: MutableState<String>,
    tagState: MutableState<List<String>>,
    ratingState: MutableIntState,
    imageState: MutableState<List<String>>,
    sourceState: MutableState<Int?>,
    projectState: MutableState<String>,
    intentState: MutableState<String>,
    bodyState: MutableState<JsonObject?>,
    timerState: MutableState<Boolean>,
    errorState: MutableState<String?>,
) {
    // A second close while one is in progress does nothing. Otherwise the draft is saved before
    // onClose, and a failed save still lets the screen close.
    if (closingState.value) return
    persist(
        cache, manager, baseline, finishedState, startState, endState, textState, tagState, ratingState,
        imageState, sourceState, projectState, intentState, bodyState, timerState, errorState,
    )
    onClose()
}

/**
 * Both the live flag and an unchanged token are required.
 */
internal fun live(baseline: String, manager: TokenManager, liveState: MutableState<Boolean>): Boolean =
    liveState.value && baseline == manager.token

internal fun changeText(
    skipParse: Boolean,
    textState: MutableState<String>,
    parseErrorState: MutableState<String?>,
    dayStartState: MutableLongState,
    knownTagsState: MutableState<List<String>>,
    selectedTagsState: MutableState<Set<String>>,
    prefillTagsState: MutableState<List<String>>,
    tagState: MutableState<List<String>>,
    endState: MutableLongState,
    value: String,
) {
    // The text is stored even when parsing is skipped or fails.
    textState.value = value
    if (skipParse) {
        parseErrorState.value = null
        return
    }
    // Parsing errors become a message. A failed parse leaves the tags and times from the last good
    // parse.
    val parsed = runCatching {
        MobileRecordCaptureRules.parse(value, MobileOverview.day(dayStartState.longValue), knownTagsState.value)
    }
    parseErrorState.value = parsed.exceptionOrNull()?.message
    val capture = parsed.getOrNull() ?: return
    // Selected tags shrink to those still found by the parse. For example, selected {a, b} and
    // parsed tags [b, c] give selected {b} and tags normalize(prefill + [c]).
    selectedTagsState.value = selectedTagsState.value.intersect(capture.tags.toSet())
    tagState.value = MobileTaskTagRules.normalize(
        prefillTagsState.value + capture.tags.filterNot(selectedTagsState.value::contains),
    )
    // The interval's first value goes to dayStartState and its second to endState. With no
    // interval, both keep their values.
    capture.interval?.let { interval ->
        dayStartState.longValue = interval.first
        endState.longValue = interval.second
    }
}

internal fun voice(launcher: ManagedActivityResultLauncher<Intent, ActivityResult>, errorState: MutableState<String?>) {
    try {
        launcher.launch(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
                .putExtra(RecognizerIntent.EXTRA_PROMPT, "说一说做了什么"),
        )
    } catch (e: Exception) {
        // If the launch throws, for example when no system recognizer exists, a fixed message is
        // shown and typing still works.
        errorState.value = "这台手机暂未提供系统语音识别，可继续手动输入。"
    }
}

internal fun startNow(
    saving: Boolean,
    cache: MobileComposerDraftCache?,
    opener: MobileOpenRecordStore,
    baseline: String,
    manager: TokenManager,
    liveState: MutableState<Boolean>,
    textState: MutableState<String>,
    finishedState: MutableState<Boolean>,
    startState: MutableLongState,
    endState: MutableLongState,
    tagState: MutableState<List<String>>,
    ratingState: MutableIntState,
    imageState: MutableState<List<String>>,
    sourceState: MutableState<Int?>,
    projectState: MutableState<String>,
    intentState: MutableState<String>,
    bodyState: MutableState<JsonObject?>,
    timerState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    onSuccess: () -> Unit,
) {
    // Needs a live owner, no save in progress and non-blank text.
    if (!live(baseline, manager, liveState) || saving || textState.value.isBlank()) return
    val receipt = persist(
        cache, manager, baseline, finishedState, startState, endState, textState, tagState, ratingState,
        imageState, sourceState, projectState, intentState, bodyState, timerState, errorState,
    )
    // Do not start a timer when the draft could not be saved.
    if (cache != null && receipt == null) return
    opener.begin(
        textState.value + tagState.value.joinToString("") { " #$it" },
        sourceState.value,
        sourceState.value?.let { MobileOverview.day(startState.longValue) },
        tagState.value,
    ) {
        // Liveness is checked again because the token or screen may change before begin calls
        // back.
        if (live(baseline, manager, liveState)) {
            // Mark success before removing the draft.
            finishedState.value = true
            // The receipt from this write is passed to clear. Without a cache nothing is cleared.
            cache?.clear(receipt)
            onSuccess()
        }
    }
}
