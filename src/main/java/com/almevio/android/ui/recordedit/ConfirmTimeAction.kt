package com.almevio.android.ui.recordedit

import androidx.compose.material3.TimePickerState

/** Confirms the selected time by invoking [onTimeConfirmed] with the picker's hour and minute. */
internal class ConfirmTimeAction(
    private val onTimeConfirmed: (Int, Int) -> Unit,
    private val timePickerState: TimePickerState,
) : () -> Unit {
    override fun invoke() {
        // Values are read at click time; hour is 0–23 from TimePickerState and minute is 0–59.
        onTimeConfirmed(timePickerState.hour, timePickerState.minute)
    }
}
