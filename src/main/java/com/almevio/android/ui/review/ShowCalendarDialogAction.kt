/*
 * Callback that sets the shared showCalendarDialog flag to true and never clears it.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState

internal class ShowCalendarDialogAction(private val showCalendarDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showCalendarDialog.value = true
    }
}
