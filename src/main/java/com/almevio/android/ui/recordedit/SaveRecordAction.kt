package com.almevio.android.ui.recordedit

/** Invokes [RecordEditViewModel.saveRecord] to save the record. */
internal class SaveRecordAction(
    private val viewModel: RecordEditViewModel,
) : () -> Unit {
    /**
     * Every invocation calls saveRecord, and this action keeps no submitting state.
     */
    override fun invoke() {
        viewModel.saveRecord()
    }
}
