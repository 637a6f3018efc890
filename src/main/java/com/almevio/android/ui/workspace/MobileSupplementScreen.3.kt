/*
 * Guards and then saves one supplement record, reading and writing the dialog's Compose state
 * holders directly. In timer mode it hands off to startNow. Otherwise it marks a save in flight,
 * builds or reuses a pending JSON body, stores the draft through persist, and submits the body to
 * the engine inside a read fence. On success it clears the draft and either finishes through
 * onSuccess or resets the fields for the next gap slice. On failure it restores the pending body
 * from the shared ledger, keyed by submitIntent, and persists again.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.utils.TokenManager
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Save routine of the mobile supplement dialog: it checks the draft, persists it,
// and runs the saving coroutine.
internal fun save(
    scope: CoroutineScope,
    owner: String,
    manager: TokenManager,
    isActiveRef: MutableState<Boolean>,
    saveInFlight: MutableState<Boolean>,
    isSaving: MutableState<Boolean>,
    isDirtyRef: MutableState<Boolean>,
    cacheError: MutableState<String?>,
    timerMode: MutableState<Boolean>,
    startTimed: Boolean,
    cache: MobileComposerDraftCache?,
    store: MobileOpenRecordStore,
    noteText: MutableState<String>,
    isFinishedEditing: MutableState<Boolean>,
    fromMs: MutableLongState,
    toMs: MutableLongState,
    tags: MutableState<List<String>>,
    rating: MutableIntState,
    images: MutableState<List<String>>,
    linkedTodoId: MutableState<Int?>,
    linkedTitle: MutableState<String>,
    submitIntent: MutableState<String>,
    pendingBody: MutableState<JsonObject?>,
    onSuccess: () -> Unit,
    saveErrorText: MutableState<String?>,
    fullPage: Boolean,
    engine: MobileSupplementEngine,
    gapEnd: Long?,
    allKnownTags: MutableState<List<String>>,
    pendingBodyExists: MutableState<Boolean>,
    manualTags: MutableState<List<String>>,
    suppressedTags: MutableState<Set<String>>,
    restored: MutableState<Boolean>,
    parseWarning: MutableState<String?>,
    aiContent: MutableState<String?>,
    sliceContinuation: Boolean
) {
    // The call does nothing unless the live check passes, no save is running, the draft is not
    // dirty and there is no cache error.
    if (live(owner, manager, isActiveRef) && !saveInFlight.value && !isSaving.value && !isDirtyRef.value && cacheError.value == null) {
        if (timerMode.value) {
            startNow(startTimed, cache, store, owner, manager, isActiveRef, noteText, isFinishedEditing, fromMs, toMs, tags, rating, images, linkedTodoId, linkedTitle, submitIntent, pendingBody, timerMode, cacheError, onSuccess)
            return
        }
        // This is set before launching, so a second call that arrives before the coroutine runs
        // fails the guard above and returns.
        saveInFlight.value = true
        saveErrorText.value = null
        scope.launch {
            try {
                // In full-page mode the trimmed note is used as is. Otherwise the note is parsed
                // against the day of fromMs and the known tags, and only the parsed content is
                // kept.
                val content = if (fullPage) noteText.value.trim() else MobileRecordCaptureRules.parse(
                    noteText.value,
                    MobileOverview.day(fromMs.longValue),
                    allKnownTags.value,
                ).content
                // An existing pendingBody, such as one restored after a failure, is reused
                // unchanged, so a retry submits that body and does not rebuild it from the edited
                // fields.
                val body = pendingBody.value ?: MobileSupplementRules.body(
                    start = fromMs.longValue,
                    end = toMs.longValue,
                    content = content,
                    tags = tags.value,
                    rating = rating.intValue,
                    images = images.value,
                    todoId = linkedTodoId.value,
                )
                // The state gets a Gson deep copy, so it does not share the JsonObject instance
                // that is passed to the engine.
                pendingBody.value = body.deepCopy()
                pendingBodyExists.value = true
                val receipt = persist(cache, manager, owner, isFinishedEditing, fromMs, toMs, noteText, tags, rating, images, linkedTodoId, linkedTitle, submitIntent, pendingBody, timerMode, cacheError)
                // With a draft cache, nothing is submitted unless the draft was stored first.
                check(cache == null || receipt != null) { "草稿尚未保存，不会提交" }
                pendingBodyExists.value = true
                // end sits in the finally block, so every begin is paired with an end even when
                // engine.save throws.
                MobileRecordReadFence.begin()
                try {
                    engine.save(body, submitIntent.value)
                } finally {
                    MobileRecordReadFence.end()
                }
                // The live check runs again after submission. If it fails, the draft, the pending
                // body and the fields are all left untouched.
                if (live(owner, manager, isActiveRef)) {
                    cache?.clear(receipt)
                    pendingBody.value = null
                    pendingBodyExists.value = false
                    MobileRecordEvents.changed()
                    // In relay mode the dialog stays open for the next slice of the gap.
                    val nextWindow = if (sliceContinuation) {
                        // The next window starts at the just-saved toMs. A null result ends the
                        // relay and closes as a normal save.
                        MobileGapSliceRules.nextRelayWindow(savedEndMs = toMs.longValue, gapEndMs = gapEnd)
                    } else {
                        null
                    }
                    if (nextWindow == null) {
                        isFinishedEditing.value = true
                        onSuccess()
                    } else {
                        fromMs.longValue = nextWindow.first
                        toMs.longValue = nextWindow.second
                        noteText.value = ""
                        tags.value = emptyList()
                        manualTags.value = emptyList()
                        suppressedTags.value = emptySet()
                        rating.intValue = 0
                        images.value = emptyList()
                        linkedTodoId.value = null
                        linkedTitle.value = ""
                        // The next slice gets a new submitIntent, which is the key that
                        // engine.save receives and the ledger is searched by after a failure.
                        submitIntent.value = UUID.randomUUID().toString()
                        restored.value = false
                        parseWarning.value = null
                        aiContent.value = null
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so it is not reported as a save error. The finally
                // block still runs.
                throw error
            } catch (error: Exception) {
                if (live(owner, manager, isActiveRef)) {
                    saveErrorText.value = error.message ?: "保存未确认，请核对时间轴"
                    // After a failure, the ledger entry for this submitIntent decides what happens
                    // next. If there is none, pendingBody becomes null and the next save rebuilds
                    // the body from the fields.
                    pendingBodyExists.value = MobileSupplementLedger.shared.pending.containsKey(submitIntent.value)
                    pendingBody.value = MobileSupplementLedger.shared.pending[submitIntent.value]?.deepCopy()
                    persist(cache, manager, owner, isFinishedEditing, fromMs, toMs, noteText, tags, rating, images, linkedTodoId, linkedTitle, submitIntent, pendingBody, timerMode, cacheError)
                }
            } finally {
                if (live(owner, manager, isActiveRef)) saveInFlight.value = false
            }
        }
    }
}
