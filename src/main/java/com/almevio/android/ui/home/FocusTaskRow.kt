/*
 * Callback that marks the captured task row as the focused task by writing it to shared state.
 */
package com.almevio.android.ui.home

import com.almevio.android.ui.workspace.MobileTaskRow

internal class FocusTaskRow(
    private val row: MobileTaskRow,
    private val focusTask: androidx.compose.runtime.MutableState<MobileTaskRow?>,
) : () -> Unit {
    override fun invoke() {
        focusTask.value = row
    }
}
