package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** Shows the start-time picker by setting [state] to `true`. */
internal class ShowStartTimePickerAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {
    /**
     * This only sets true; the picker stays shown until this state is reset.
     */
    override fun invoke() {
        state.value = true
    }
}
