/*
 * Closes the discard dialog by clearing its shared flag, with no other effect.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState

internal class DismissDiscardDialogAction(
    private val showDiscardDialog: MutableState<Boolean>,
) {
    operator fun invoke() {
        showDiscardDialog.value = false
    }
}
