/*
 * Callback that closes the completion dialog by clearing its flag, then runs the supplied
 * onComplete.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class CompletionDismissAction(
    private val onComplete: () -> Unit,
    private val showCompletionDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCompletionDialog.value = false
        onComplete()
    }
}
