package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** Confirms tag selection by invoking [onConfirm] with the current selection list. */
internal class ConfirmTagSelectionAction(
    private val onConfirm: (List<String>) -> Unit,
    private val internalSelectedTags: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        // The state is read at click time, so toggles made after construction are included.
        onConfirm(internalSelectedTags.value)
    }
}
