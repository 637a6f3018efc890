/*
 * The day strip above the today list: the week of the selected day, previous and next week, a
 * today button and a date picker (labels in ComposableSingletons$DateNavigationBarKt).
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Composable
fun DateNavigationBar(selectedDate: Date, onDateSelected: (Date) -> Unit) {
    // Holds the icon and label composables used by the buttons and the today chip below.
    val singletons = `ComposableSingletons$DateNavigationBarKt`
    // A day-only key in a fixed locale. Comparing two dates through it ignores their time of day,
    // so the selected column matches whatever hour selectedDate carries.
    val dayKey = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // Whether the date picker dialog is open. remember keeps the flag across recompositions.
    var showPicker by remember { mutableStateOf(false) }
    // Monday of the selected day's week, then its seven days.
    val monday = Calendar.getInstance().apply {
        time = selectedDate
        val dow = get(Calendar.DAY_OF_WEEK)
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7). A Monday steps back 0 days and a
        // Wednesday (4) steps back 2. Sunday counts as the last day of the week, so it steps back
        // 6 to the Monday before it.
        add(Calendar.DATE, -(if (dow == Calendar.SUNDAY) 6 else dow - 2))
    }
    // Each day is added to a clone, so monday stays at the week's start. The seven Dates keep
    // selectedDate's time of day.
    val week = (0..6).map { i -> (monday.clone() as Calendar).apply { add(Calendar.DATE, i) }.time }
    // Moves the selection by whole days from selectedDate. The arrows pass -7 and 7, which selects
    // the same weekday in the neighbouring week, and the strip then redraws around it.
    fun shift(days: Int) = onDateSelected(Calendar.getInstance().apply { time = selectedDate; add(Calendar.DATE, days) }.time)

    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            IconButton(onClick = { shift(-7) }, content = singletons.previousWeekIcon)
            // The month title shows the selected day's year and month, and tapping it opens the
            // picker.
            Text(
                SimpleDateFormat("yyyy年M月", Locale.CHINA).format(selectedDate),
                modifier = Modifier.weight(1f).clickable { showPicker = true }
            )
            IconButton(onClick = { shift(7) }, content = singletons.nextWeekIcon)
            // The today chip selects the current moment, and the day-key comparison then
            // highlights today's column.
            Row(
                Modifier.clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.primary)
                    .clickable { onDateSelected(Date()) }
            ) { singletons.todayLabel() }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            week.forEach { day ->
                val selected = dayKey.format(day) == dayKey.format(selectedDate)
                // Each column is clipped before its background and click, so both the highlight
                // and the ripple follow the rounded shape. The padding comes last, so it lies
                // inside the clickable area.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.clip(RoundedCornerShape(10.dp))
                        .background(if (selected) MaterialTheme.colorScheme.primary else Color.Transparent)
                        .clickable { onDateSelected(day) }
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    val color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface
                    Text(SimpleDateFormat("EE", Locale.SIMPLIFIED_CHINESE).format(day), color = color)
                    Text(SimpleDateFormat("d", Locale.US).format(day), color = color)
                }
            }
        }
    }

    if (showPicker) {
        // The picker works in UTC-midnight milliseconds, so the local day string is parsed again
        // at 00:00 UTC. Parsing a string that the same pattern just produced does not return null.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .parse(dayKey.format(selectedDate))!!.time
        )
        // Confirm passes the picked milliseconds on as a Date and closes the dialog. With no day
        // picked it only closes. Dismiss and cancel close without changing the selection.
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { onDateSelected(Date(it)) }
                    showPicker = false
                }, content = singletons.confirmLabel)
            },
            dismissButton = { TextButton(onClick = { showPicker = false }, content = singletons.cancelLabel) }
        ) { DatePicker(state = state) }
    }
}
