/*
 * Confirms a discard by clearing the discard dialog flag first, then running the back-navigation
 * callback.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState

internal class DiscardConfirmAction(
    private val onNavigateBack: () -> Unit,
    private val showDiscardDialog: MutableState<Boolean>,
) {
    operator fun invoke() {
        showDiscardDialog.value = false
        onNavigateBack()
    }
}
