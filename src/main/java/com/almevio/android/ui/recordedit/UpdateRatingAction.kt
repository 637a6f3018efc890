package com.almevio.android.ui.recordedit

/** Forwards the selected rating to [RecordEditViewModel.updateRating]. */
internal class UpdateRatingAction(
    private val viewModel: RecordEditViewModel,
) : (Int) -> Unit {
    /**
     * The value passes through unchanged, and no range check happens here.
     */
    override fun invoke(p1: Int) {
        viewModel.updateRating(p1)
    }
}
