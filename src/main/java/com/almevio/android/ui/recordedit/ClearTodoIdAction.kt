package com.almevio.android.ui.recordedit

/** Clears the linked todo by invoking [RecordEditViewModel.updateTodoId]`(null)`. */
internal class ClearTodoIdAction(
    private val viewModel: RecordEditViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.updateTodoId(null)
    }
}
