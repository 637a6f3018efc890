/*
 * 首页日期选择面板：月历（带记录数标记）、上/下月、回到今天、确认；点选日期时预览当天记录。
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.theme.primary
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Holds its own month view and a tentative selection. Day-tap handlers are built with
 * onPreviewDate and the sheet's selection state, and only the confirm handler receives
 * onDateSelected. Swiping the sheet away calls onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeDatePickerSheet(
    selectedDate: String,
    recordCountByDate: Map<String, Int>,
    calendarPreviewRecords: List<TimeRecord>,
    onDismiss: () -> Unit,
    onDateSelected: (String) -> Unit,
    onPreviewDate: (String) -> Unit = {}
) {
    // Locale.US keeps the digits ASCII. The grid formats dates in the same yyyy-MM-dd shape, so
    // cell strings can be compared with todayStr, the selection and the recordCountByDate keys.
    val format = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US) }
    // today and todayStr are captured at first composition and are not refreshed while the sheet
    // stays open.
    val today = remember { Calendar.getInstance() }
    val todayStr = remember { format.format(today.time) }
    // Recomputed whenever selectedDate changes. An unparseable string leaves the Calendar at the
    // current time, so the grid falls back to the current month.
    val initial = remember(selectedDate) {
        Calendar.getInstance().apply { runCatching { format.parse(selectedDate) }.getOrNull()?.let { time = it } }
    }
    // Tentative selection, seeded once from selectedDate; it is not re-seeded if selectedDate
    // later changes.
    val sheetSelectedDate = remember { mutableStateOf(selectedDate) }
    // The year and month states read initial only on first composition. calendarMonth uses
    // Calendar's 0-based months, where 0 is January.
    val calendarYear = remember { mutableIntStateOf(initial.get(Calendar.YEAR)) }
    val calendarMonth = remember { mutableIntStateOf(initial.get(Calendar.MONTH)) }
    // True when the view is on the current month or any later one. The flag goes to NextMonthIcon
    // but is not passed to the click handler.
    val isNextMonthDisabled = calendarYear.intValue > today.get(Calendar.YEAR) ||
        (calendarYear.intValue == today.get(Calendar.YEAR) && calendarMonth.intValue >= today.get(Calendar.MONTH))

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = PreviousMonthClick(calendarMonth, calendarYear),
                    content = ComposableSingletonsHomeDatePickerSheet.previousMonthIcon
                )
                // The month is shown 1-based, so calendarMonth 0 displays as 1月.
                Text("${calendarYear.intValue}年${calendarMonth.intValue + 1}月", fontSize = 16.sp)
                IconButton(onClick = NextMonthClick(calendarMonth, calendarYear)) {
                    NextMonthIcon(isNextMonthDisabled).invoke()
                }
            }
            Row(modifier = Modifier.fillMaxWidth()) {
                // The header starts on Sunday to match the offset computed below.
                listOf("日", "一", "二", "三", "四", "五", "六").forEach {
                    Text(it, modifier = Modifier.weight(1f), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // clear() drops time-of-day and other leftover fields before day 1 is set, so the
            // weekday and the month length depend only on the viewed year and month.
            val first = Calendar.getInstance().apply {
                clear()
                set(calendarYear.intValue, calendarMonth.intValue, 1)
            }
            // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the number of blank cells before
            // day 1.
            val offset = first.get(Calendar.DAY_OF_WEEK) - 1
            val days = first.getActualMaximum(Calendar.DAY_OF_MONTH)
            val cells = offset + days
            // (cells + 6) / 7 rounds up to whole weeks. A month starting on a Wednesday has offset
            // 3; with 31 days, cells is 34 and 40 / 7 gives 5 rows.
            for (week in 0 until (cells + 6) / 7) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    for (col in 0 until 7) {
                        // Maps a grid slot to a day number. In that example, week 0 column 3 gives
                        // 0*7+3-3+1 = 1. Slots outside 1..days stay as empty boxes so the columns
                        // keep their alignment.
                        val day = week * 7 + col - offset + 1
                        Box(modifier = Modifier.weight(1f).aspectRatio(1f), contentAlignment = Alignment.Center) {
                            if (day in 1..days) {
                                val dateStr = "%04d-%02d-%02d".format(Locale.US, calendarYear.intValue, calendarMonth.intValue + 1, day)
                                val selected = dateStr == sheetSelectedDate.value
                                // Dates missing from recordCountByDate count as 0 and get no dot.
                                val count = recordCountByDate[dateStr] ?: 0
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    modifier = Modifier
                                        .background(if (selected) primary else Color.Transparent, CircleShape)
                                        .clickable(onClick = DateSelectClick(dateStr, onPreviewDate, sheetSelectedDate))
                                        .padding(6.dp)
                                ) {
                                    // The selected day is white on the primary circle; otherwise
                                    // today's number is tinted primary.
                                    Text(
                                        "$day",
                                        color = if (selected) Color.White else if (dateStr == todayStr) primary else MaterialTheme.colorScheme.onSurface
                                    )
                                    if (count > 0) {
                                        // The dot turns white on the selected cell so it stays
                                        // visible against the primary background.
                                        Box(modifier = Modifier.background(if (selected) Color.White else primary, CircleShape).padding(2.dp))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // 所选日期的记录预览
            calendarPreviewRecords.take(3).forEach { record ->
                Text(
                    "· ${record.content}",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The today handler gets today's date string plus its year and 0-based month,
                // along with the preview callback and all three view states.
                OutlinedButton(
                    onClick = TodayClick(
                        todayStr, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                        onPreviewDate, sheetSelectedDate, calendarYear, calendarMonth
                    ),
                    modifier = Modifier.weight(1f),
                    content = ComposableSingletonsHomeDatePickerSheet.backToTodayLabel
                )
                // The confirm handler is given sheetSelectedDate, the tentative choice, rather
                // than the selectedDate parameter.
                Button(
                    onClick = ConfirmClick(onDateSelected, sheetSelectedDate),
                    modifier = Modifier.weight(1f),
                    content = ComposableSingletonsHomeDatePickerSheet.confirmLabel
                )
            }
        }
    }
}
