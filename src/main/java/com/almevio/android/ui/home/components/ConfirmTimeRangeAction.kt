/*
 * Click handler that, only if the range was valid when it was built, formats the four hour and
 * minute states read at click time as "HH:mm-HH:mm" and passes that to the callback.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class ConfirmTimeRangeAction(
    private val isValidTime: Boolean,
    private val onTimeSelected: (String) -> Unit,
    private val startHourState: MutableState<Int>,
    private val startMinuteState: MutableState<Int>,
    private val endHourState: MutableState<Int>,
    private val endMinuteState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        if (this.isValidTime) {
            // Locale.US keeps ASCII digits whatever the device locale, so 9, 5, 17 and 0 give
            // "09:05-17:00".
            onTimeSelected(
                String.format(
                    java.util.Locale.US,
                    "%02d:%02d-%02d:%02d",
                    this.startHourState.value,
                    this.startMinuteState.value,
                    this.endHourState.value,
                    this.endMinuteState.value
                )
            )
        }
    }
}
