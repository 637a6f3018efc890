/*
 * Asks the view model to move the fixed row's date, then clears the selected field once the move
 * finishes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MoveDateAction(
    private val model: MobileWorkspaceViewModel,
    private val row: MobileTaskRow,
    private val fieldState: MutableState<MobileTaskField?>
) : () -> Unit {
    override fun invoke() {
        val clear = ClearFieldAction(fieldState)
        // The second argument is passed as null, and ClearFieldAction runs as the completion
        // callback.
        model.moveDate(row, null, clear)
    }
}
