package com.almevio.android.ui.recordedit

/** Forwards content text updates to [RecordEditViewModel.updateContent]. */
internal class UpdateContentAction(
    private val viewModel: RecordEditViewModel,
) : (String) -> Unit {
    /**
     * The text passes through unchanged, including an empty string; nothing is trimmed here.
     */
    override fun invoke(it: String) {
        viewModel.updateContent(it)
    }
}
