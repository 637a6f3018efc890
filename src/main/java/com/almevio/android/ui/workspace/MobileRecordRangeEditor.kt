/*
 * Composable editor for one recorded time range: it shows the record's day, editable start and end
 * clock texts, and shortcut buttons. Every edit goes through the local change function, which
 * re-derives the range with MobileRecordTimeRules.range, reports validity and passes new millis
 * upward only when the range parses.
 */
package com.almevio.android.ui.workspace

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 提供日期、开始时间与结束时间的手机记录编辑入口。
 */
@Composable
/**
 * 时间范围编辑器，支持日期选择、开始/结束时间文本编辑以及当前时间快捷填充并校验合法区间。
 */
fun MobileRecordRangeEditor(
    from: Long,
    to: Long,
    enabled: Boolean,
    onValidity: (Boolean) -> Unit,
    onChange: (Long, Long) -> Unit
) {
    val originalDay = MobileOverview.day(from)
    // The state is keyed on from and to, so whenever the caller supplies a new range, the texts
    // are rebuilt from it and any unsaved typed text is dropped.
    val start = remember(from, to) { mutableStateOf(MobileRecordTimeRules.clock(from, originalDay)) }
    val end = remember(from, to) { mutableStateOf(MobileRecordTimeRules.clock(to, originalDay, end = true)) }
    val error = remember(from, to) { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    // The texts are stored before validation so a field keeps showing invalid input. A thrown
    // exception's message becomes the error text and onChange is skipped. Time edits keep the day
    // of from, because day defaults to originalDay.
    fun change(day: String = originalDay, startText: String = start.value, endText: String = end.value) {
        start.value = startText
        end.value = endText
        val range = runCatching { MobileRecordTimeRules.range(day, startText, endText) }
        error.value = range.exceptionOrNull()?.message
        onValidity(range.isSuccess)
        range.getOrNull()?.let { onChange(it.first, it.second) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton({
            val day = Calendar.getInstance().apply { timeInMillis = from }
            // The picker reports a zero-based month, so m + 1 turns 0 into "01". Locale.US keeps
            // the digits ASCII.
            DatePickerDialog(context, { _, y, m, d -> change(day = "%04d-%02d-%02d".format(Locale.US, y, m + 1, d)) }, day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH]).show()
        }, enabled = enabled) { Text("日期 · $originalDay") }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(start.value, { change(startText = it) }, modifier = Modifier.weight(1f), enabled = enabled, singleLine = true, isError = error.value != null, label = { Text("开始") })
            OutlinedTextField(end.value, { change(endText = it) }, modifier = Modifier.weight(1f), enabled = enabled, singleLine = true, isError = error.value != null, label = { Text("结束") })
        }
        Row {
            TextButton({ change(endText = "24:00") }, enabled = enabled) { Text("结束到 24:00") }
            // Fills the end with the device-time-zone clock at minute precision, for example
            // "09:05".
            TextButton({ change(endText = SimpleDateFormat("HH:mm", Locale.US).format(Date())) }, enabled = enabled) { Text("填入当前时间") }
        }
        // The summary uses the committed from and to, not the typed text, so 5,400,000 ms shows 90
        // minutes. An end of "24:00" is not marked as crossing days even when to falls on a later
        // day.
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) } ?: Text(
            "共 ${MobileOverview.duration((to - from) / 60_000.0)}" + if (MobileOverview.day(to) != originalDay && end.value != "24:00") " · 跨天" else "",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
