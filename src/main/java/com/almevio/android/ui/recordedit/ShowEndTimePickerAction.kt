package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** Shows the end-time picker by setting [state] to `true`. */
internal class ShowEndTimePickerAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {
    /**
     * This only opens the picker; something else must set the state back to false.
     */
    override fun invoke() {
        state.value = true
    }
}
