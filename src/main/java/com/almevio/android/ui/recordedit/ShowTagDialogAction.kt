package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** Shows the tag selector dialog by setting [state] to `true`. */
internal class ShowTagDialogAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {
    /**
     * This only sets true; the dialog stays open until this state goes false.
     */
    override fun invoke() {
        state.value = true
    }
}
