/*
 * Click handler that only sets the delete-confirmation flag; DeleteWeekAction later clears it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class OpenDeleteConfirmAction(
    private val confirmDeleteState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        writeConfirmDelete(confirmDeleteState, true)
    }
}
