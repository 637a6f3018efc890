/*
 * Confirms a pending delete by removing the selected record through the view model for the current
 * date, then hides the dialog and clears the selection.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.viewmodel.HomeViewModel

class DeleteRecordAction(
    private val selectedRecord: MutableState<TimeRecord?>,
    private val viewModel: HomeViewModel,
    private val selectedDate: State<String>,
    private val showDeleteConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // If no record is selected or its id is null, nothing is deleted, but the dialog still
        // closes.
        selectedRecord.value?.id?.let { viewModel.deleteRecord(it, selectedDate.value) }
        showDeleteConfirmDialog.value = false
        selectedRecord.value = null
    }
}
