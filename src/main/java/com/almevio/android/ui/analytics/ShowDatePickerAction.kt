package com.almevio.android.ui.analytics

import androidx.compose.runtime.MutableState

/**
 * Callable that only ever sets the shared date-picker flag to true; nothing in it sets the flag
 * back to false.
 */
internal class ShowDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = true
    }
}
