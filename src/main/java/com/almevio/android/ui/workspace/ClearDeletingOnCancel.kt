/*
 * Clears the pending-delete row by setting it to null, the same effect as
 * ClearDeletingAfterDelete.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearDeletingOnCancel(
    private val deletingState: MutableState<MobileTaskRow?>
) : () -> Unit {
    override fun invoke() {
        deletingState.value = null
    }
}
