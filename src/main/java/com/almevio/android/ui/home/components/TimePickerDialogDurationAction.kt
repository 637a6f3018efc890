/*
 * Callback that sets the shared start states to the current time, then sets the end states to that
 * time plus a duration chosen by its label.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState
import java.util.Calendar

/** Sets the start to the current time and the end to the start plus the chosen duration. */
internal class TimePickerDialogDurationAction(
    private val duration: String,
    private val startHour: MutableState<Int>,
    private val startMinute: MutableState<Int>,
    private val endHour: MutableState<Int>,
    private val endMinute: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        val now = Calendar.getInstance()
        startHour.value = now.get(Calendar.HOUR_OF_DAY)
        startMinute.value = now.get(Calendar.MINUTE)
        // Any label not listed gives zero minutes, so the end equals the start.
        val durationMinutes = when (duration) {
            "15分钟" -> 15
            "30分钟" -> 30
            "1小时" -> 60
            "2小时" -> 120
            else -> 0
        }
        val currentMinutes = startHour.value * 60 + startMinute.value
        // For example, 23:50 plus 30 is 1460 minutes, which gives an end of 00:20.
        val targetMinutes = currentMinutes + durationMinutes
        // The end hour wraps past midnight
        endHour.value = (targetMinutes / 60) % 24
        endMinute.value = targetMinutes % 60
    }
}
