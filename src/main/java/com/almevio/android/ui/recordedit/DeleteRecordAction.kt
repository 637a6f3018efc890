/*
 * Confirms deletion by clearing the dialog's deleting flag first, then asking the view model to
 * delete the record.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** RecordEditScreen 确认删除记录 */
internal class DeleteRecordAction(private val viewModel: RecordEditViewModel, private val deleting: MutableState<Boolean>) {
    operator fun invoke() { deleting.value = false; viewModel.deleteRecord() }
}
