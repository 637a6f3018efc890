/*
 * Date picker dialog of the workspace: starts on selectedDay (yyyy-MM-dd) and hands the chosen
 * day back in the same form.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

@Composable
fun TimarkinDatePickerDialog(selectedDay: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Only the first ten characters are parsed, so a value with a time part after the day still
    // works. Text that cannot be parsed falls back to today's local date.
    val initial = runCatching { LocalDate.parse(selectedDay.take(10)) }.getOrElse { LocalDate.now() }
    // The picker works in UTC milliseconds at midnight. The day is converted through UTC both here
    // and on confirm, so it does not shift by the device time zone.
    val state = rememberDatePickerState(initialSelectedDateMillis = initial.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
    // Confirming with nothing selected returns the initial day.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val picked = state.selectedDateMillis?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() } ?: initial
                onConfirm(picked.toString())
            }) { Text("确定") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    ) { DatePicker(state) }
}
