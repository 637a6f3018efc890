/*
 * Cancels the delete dialog without deleting anything, leaving the same hidden-dialog,
 * no-selection state that DeleteRecordAction leaves after a delete.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.TimeRecord

class DismissDeleteDialogAction(
    private val showDeleteConfirmDialog: MutableState<Boolean>,
    private val selectedRecord: MutableState<TimeRecord?>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmDialog.value = false
        selectedRecord.value = null
    }
}
