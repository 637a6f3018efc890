/*
 * Wraps four shared Compose states, which listener objects write, in one confirm callback; invoke
 * reads their current values only when called, so it reports whatever was set last.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

// Passes the picked start and end times to the callback as zero-padded "HH:mm" strings.
internal class TimePickerConfirmAction(
    private val onTimeSelected: (String, String) -> Unit,
    private val startHourDelegate: MutableState<Int>,
    private val startMinuteDelegate: MutableState<Int>,
    private val endHourDelegate: MutableState<Int>,
    private val endMinuteDelegate: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The %02d format pads single digits, so hour 9 and minute 5 give "09:05".
        val startTime =
            String.format(
                "%02d:%02d",
                startHourDelegate.value,
                startMinuteDelegate.value,
            )
        val endTime =
            String.format(
                "%02d:%02d",
                endHourDelegate.value,
                endMinuteDelegate.value,
            )
        onTimeSelected(startTime, endTime)
    }
}
