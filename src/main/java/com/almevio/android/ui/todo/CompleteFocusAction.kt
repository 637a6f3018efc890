/*
 * Turns a completion callback into a no-argument function that hides the completion dialog before
 * it runs onComplete.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

private class CompleteFocusAction(
    private val onComplete: () -> Unit,
    private val showCompletionDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // The flag is cleared first, so the dialog stays hidden even if onComplete throws.
        showCompletionDialog.value = false
        onComplete()
    }
}
