/*
 * Resets the start time to the device's current local time, then sets the end time to that start
 * plus the minutes matched from the duration label.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState
import java.util.Calendar

class TimePickerDialogSetup(private val duration: String, private val startHour: MutableState<Int>, private val startMinute: MutableState<Int>, private val endHour: MutableState<Int>, private val endMinute: MutableState<Int>) : (() -> Unit) {
    override fun invoke() {
        val currentTime = Calendar.getInstance()
        startHour.value = currentTime.get(Calendar.HOUR_OF_DAY)
        startMinute.value = currentTime.get(Calendar.MINUTE)
        
        // An unrecognised label yields 0 minutes, so the end time comes out equal to the start
        // time.
        val durationMinutes = when (duration) {
            "15分钟" -> 15
            "30分钟" -> 30
            "1小时" -> 60
            "2小时" -> 120
            else -> 0
        }
        // Both times are counted in minutes since midnight; for example 23:50 plus 30 gives 1460,
        // which the lines below turn into 00:20.
        val totalStartMinutes = startHour.value * 60 + startMinute.value
        val totalEndMinutes = totalStartMinutes + durationMinutes
        // The end time wraps around past midnight
        endHour.value = (totalEndMinutes / 60) % 24
        endMinute.value = totalEndMinutes % 60
    }
}
