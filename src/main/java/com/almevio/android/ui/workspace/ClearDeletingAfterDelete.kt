/*
 * Sets the pending-delete row to null; DeleteRowAction passes it to the model's delete call.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearDeletingAfterDelete(
    private val deletingState: MutableState<MobileTaskRow?>
) : () -> Unit {
    override fun invoke() {
        deletingState.value = null
    }
}
