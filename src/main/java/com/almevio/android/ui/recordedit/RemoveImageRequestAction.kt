package com.almevio.android.ui.recordedit

/** Forwards an image index to [RecordEditViewModel.removeImage]. */
internal class RemoveImageRequestAction(
    private val viewModel: RecordEditViewModel,
) : (Int) -> Unit {
    /**
     * No bounds check is done here; removeImage receives whatever index the caller passes.
     */
    override fun invoke(p1: Int) {
        viewModel.removeImage(p1)
    }
}
