/*
 * Reads the hour and minute held by the picker state at click time and hands them to the confirm
 * callback.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.material3.TimePickerState

/** SingleTimePickerDialog 确认 onClick */
internal class TimePickerConfirmAction(private val onTimeConfirmed: (hour: Int, minute: Int) -> Unit, private val timePickerState: TimePickerState) {
    operator fun invoke() = onTimeConfirmed(timePickerState.hour, timePickerState.minute)
}
