/*
 * Commits a tag draft. It saves only the selected tags that are still pending creation, clears
 * pending, announces a library change, applies the selection and dismisses. busy stays true for
 * the whole call.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun applyTagSelection(
    remote: MobileTaskTagIO,
    onApply: (List<String>) -> Unit,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    draft: MutableState<List<String>>,
    pending: MutableState<Set<String>>
) {
    busy.value = true
    error.value = null
    return try {
        val selection = MobileTaskTagRules.selection(draft.value)
        val pendingSnapshot = pending.value
        // The snapshot pins pending, so the created list matches what existed when saving began.
        val created = selection.filter { pendingSnapshot.contains(it) }
        remote.ensure(created)
        pending.value = emptySet()
        // If the coroutine was cancelled during the remote call, nothing is announced, applied or
        // dismissed.
        currentCoroutineContext().ensureActive()
        MobileLibraryEvents.changed()
        onApply(selection)
        onDismiss()
    } catch (cancel: CancellationException) {
        throw cancel
    } catch (failure: Exception) {
        // pending is only cleared after ensure succeeds, so a retry resends the same new tags.
        error.value = "新标签未保存成功，已选内容保留。${failure.message.orEmpty()}"
    } finally {
        busy.value = false
    }
}
