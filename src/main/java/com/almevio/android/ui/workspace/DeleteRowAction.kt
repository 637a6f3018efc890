/*
 * Deletes the given row through the model, handing it a ClearDeletingAfterDelete callback that
 * sets the deleting row to null when invoked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class DeleteRowAction(
    private val model: MobileWorkspaceViewModel,
    private val row: MobileTaskRow,
    private val deletingState: MutableState<MobileTaskRow?>
) : () -> Unit {
    override fun invoke() = model.delete(row, ClearDeletingAfterDelete(deletingState))
}
