/*
 * 当日时间线：按时段（凌晨、上午、下午、晚上）分组列出记录，可切换正序/倒序；点按与长按交给调用方。
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brightness3
import androidx.compose.material.icons.filled.NightsStay
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material.icons.filled.WbTwilight
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TimeRecord

/**
 * Sorts the day's records and buckets them into four six-hour periods, then renders each non-empty
 * bucket under its icon. The only local state is the sort direction. Click and long-press handlers
 * are built per record from the caller's callbacks.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DayTimelineSection(
    records: List<TimeRecord>,
    onRecordClick: (TimeRecord) -> Unit,
    onRecordLongClick: (TimeRecord) -> Unit,
    todoTags: Map<Int, String> = emptyMap()
) {
    // true = 正序
    val ascending = remember { mutableStateOf(true) }
    // startTime strings are compared as text, with null treated as empty. Records without a start
    // therefore come first in ascending order and last in descending order.
    val sorted = if (ascending.value) records.sortedBy { it.startTime ?: "" } else records.sortedByDescending { it.startTime ?: "" }
    // Each period keeps records whose hour is in [startHour, endHour), and a negative hour is
    // raised to 0, placing it in 凌晨. Filtering the sorted list keeps the order inside each period.
    // In descending mode the period list is also reversed, so records at 14:00 and 08:30 appear as
    // 下午 then 上午, while ascending mode shows 上午 first.
    val periods = listOf(
        Period("凌晨", Icons.Default.NightsStay, 0, 6, emptyList()),
        Period("上午", Icons.Default.WbTwilight, 6, 12, emptyList()),
        Period("下午", Icons.Default.WbSunny, 12, 18, emptyList()),
        Period("晚上", Icons.Default.Brightness3, 18, 24, emptyList())
    ).map { period ->
        period.copy(records = sorted.filter { extractHour(it.startTime).coerceAtLeast(0) in period.startHour until period.endHour })
    }.let { if (ascending.value) it else it.reversed() }

    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("今日记录", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // The whole label row is the tap target. SortToggleLabel(ascending) returns
                // composable content that is invoked immediately inside the row.
                Row(modifier = Modifier.clickable(onClick = ToggleSortOrderAction(ascending))) {
                    SortToggleLabel(ascending)()
                }
            }
            // With no records, all four periods are empty and skipped below, so this placeholder
            // is the only content under the header.
            if (records.isEmpty()) {
                Text(
                    "暂无记录",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(vertical = 12.dp)
                )
            }
            // Empty periods produce no header at all.
            periods.filter { it.records.isNotEmpty() }.forEach { period ->
                Row(modifier = Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(period.icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(" ${period.name}", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // combinedClickable comes before padding, so the padded area also responds to taps
                // and long presses; each handler is bound to this record.
                period.records.forEach { record ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .combinedClickable(
                                onClick = RecordClickAction(onRecordClick, record),
                                onLongClick = RecordLongPressAction(onRecordLongClick, record)
                            )
                            .padding(vertical = 6.dp)
                    ) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            DurationText(timeRangeLabel(record))
                            val todoTag = record.todoId?.let { todoTags[it] }
                            if (todoTag != null) DurationText("✓ $todoTag")
                        }
                        Text(record.content, fontSize = 15.sp)
                        /**
                         * Tags are joined with spaces, each prefixed with '#', so [work, read]
                         * becomes '#work #read'.
                         */
                        if (record.tags.isNotEmpty()) {
                            Text(
                                record.tags.joinToString(" ") { "#$it" },
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds 'start-end' from the two time strings. If the start gives hour 8 and minute 5, it renders
 * as '08:05'. If either extractor returns a negative value for the end, the end becomes '--:--'
 * and the label reads '08:05---:--'.
 */
private fun timeRangeLabel(record: TimeRecord): String {
    fun hm(iso: String?): String {
        val h = extractHour(iso)
        val m = extractMinute(iso)
        return if (h < 0 || m < 0) "--:--" else "%02d:%02d".format(h, m)
    }
    return "${hm(record.startTime)}-${hm(record.endTime)}"
}
