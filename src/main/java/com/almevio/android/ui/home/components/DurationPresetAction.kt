/*
 * Tap handler for a duration preset that fills the start time with the current clock time and the
 * end time with the start plus the preset's length, so one tap sets a whole range.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState
import java.util.Calendar

internal class DurationPresetAction(
    private val duration: String,
    private val startHourState: MutableState<Int>,
    private val startMinuteState: MutableState<Int>,
    private val endHourState: MutableState<Int>,
    private val endMinuteState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Start at the current hour of day (11) and minute (12)
        val calendar = Calendar.getInstance()
        this.startHourState.value = calendar[11]
        this.startMinuteState.value = calendar[12]

        // Any label other than these four gives 0, which makes the end equal the start.
        val endTimeMinutes = when (this.duration) {
            "30分钟" -> 30
            "1小时" -> 60
            "2小时" -> 120
            "15分钟" -> 15
            else -> 0
        }

        // End time wraps around midnight
        val totalMinutes = this.startHourState.value * 60 +
                this.startMinuteState.value + endTimeMinutes
        // The start states were just written above, so these sums use the new start. For example,
        // 23:45 plus 30 is 1455 minutes, so the hour is 24 % 24 = 0 and the minute is 15, giving
        // 00:15.
        this.endHourState.value = (totalMinutes / 60) % 24
        this.endMinuteState.value = totalMinutes % 60
    }
}
