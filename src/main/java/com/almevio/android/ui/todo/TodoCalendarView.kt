/*
 * The calendar tab's month grid (DayInfo cells): each day shows how many todos fall on it; a tap
 * hands the day on.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Composable
fun TodoCalendarView(todos: List<Todo>, onDateSelected: (Date) -> Unit) {
    // Months away from the current month: 0 is this month and negatives go back. It is remembered,
    // so the chevrons survive recomposition.
    var monthOffset by remember { mutableIntStateOf(0) }
    val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val today = fmt.format(Date())
    // The month is shifted before the day is set to 1. Calendar clamps an overflowing day, so a
    // shift from the 31st lands in the next month and then snaps to its first.
    val first = Calendar.getInstance().apply { add(Calendar.MONTH, monthOffset); set(Calendar.DAY_OF_MONTH, 1) }
    val month = first.get(Calendar.MONTH)
    // Grid starts on the Monday on or before the first of the month: six rows of seven days.
    val start = (first.clone() as Calendar).apply {
        val dow = get(Calendar.DAY_OF_WEEK)
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so dow-2 is the number of days since
        // Monday. For example, a Wednesday (4) steps back 2 days, while Sunday needs the special
        // case of stepping back 6.
        add(Calendar.DATE, -(if (dow == Calendar.SUNDAY) 6 else dow - 2))
    }
    // 42 cells always cover the month: at most 6 leading days plus 31 days is 37.
    val days = (0 until 42).map { i ->
        val c = (start.clone() as Calendar).apply { add(Calendar.DATE, i) }
        val key = fmt.format(c.time)
        DayInfo(c.time, c.get(Calendar.DAY_OF_MONTH), key, c.get(Calendar.MONTH) == month, key == today)
    }
    val counts = todos.groupingBy { it.taskDate?.take(10) }.eachCount()

    Column(Modifier.fillMaxWidth().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Changing the offset triggers recomposition, which recomputes first, start and all 42
            // cells.
            IconButton(onClick = { monthOffset-- }) { Icon(Icons.Default.ChevronLeft, "上个月") }
            Text(SimpleDateFormat("yyyy年M月", Locale.CHINA).format(first.time), Modifier.weight(1f))
            IconButton(onClick = { monthOffset++ }) { Icon(Icons.Default.ChevronRight, "下个月") }
        }
        Row(Modifier.fillMaxWidth()) {
            // Labels run Monday to Sunday to match the Monday-first start computed above.
            listOf("一", "二", "三", "四", "五", "六", "日").forEach { Text(it, Modifier.weight(1f), fontSize = 12.sp) }
        }
        days.chunked(7).forEach { week ->
            Row(Modifier.fillMaxWidth()) {
                week.forEach { day ->
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.weight(1f).padding(2.dp).clip(RoundedCornerShape(8.dp))
                            .background(if (day.isToday) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
                            .clickable { onDateSelected(day.date) }
                            .padding(vertical = 6.dp)
                    ) {
                        Text(
                            "${day.day}",
                            color = if (day.isCurrentMonth) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.outline
                        )
                        val n = counts[day.dateString] ?: 0
                        // A blank space instead of an empty string keeps every cell the same
                        // height.
                        Text(if (n > 0) "$n" else " ", fontSize = 10.sp, color = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
    }
}
