/*
 * Closes the save dialog by clearing its shared flag, leaving the content untouched.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState

internal class DismissSaveDialogAction(
    private val showSaveDialog: MutableState<Boolean>,
) {
    operator fun invoke() {
        showSaveDialog.value = false
    }
}
