/*
 * The pieces MobileCalendarScreen draws: the month grid with its markers, the add toolbar, the day
 * heading, the day's task and record cards, the loading / error / empty rows and the tier logo.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.ui.me.MobileOverview

// 月格：周一开头，有待办的日子一个紫点，有记录的日子一个绿点。
@Composable
internal fun MobileMonthGrid(
    viewMonth: String,
    cells: List<MobileMonthCell>,
    selected: String,
    todoDays: Set<String>,
    recordDays: Set<String>,
    onPick: (String) -> Unit,
    onPrevMonth: () -> Unit,
    onNextMonth: () -> Unit,
) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = Color.White, shadowElevation = 1.dp) {
        Column(Modifier.padding(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onPrevMonth) { Icon(Icons.Filled.ChevronLeft, contentDescription = "上个月") }
                Text(viewMonth.replace("-", " 年 ") + " 月", Modifier.weight(1f), color = CalInk, fontWeight = FontWeight.Bold)
                IconButton(onClick = onNextMonth) { Icon(Icons.Filled.ChevronRight, contentDescription = "下个月") }
            }
            Row { listOf("一", "二", "三", "四", "五", "六", "日").forEach { Text(it, Modifier.weight(1f), color = CalMuted, fontSize = 12.sp) } }
            cells.chunked(7).forEach { week ->
                Row {
                    week.forEach { cell ->
                        val date = cell.date
                        Box(
                            Modifier.weight(1f).aspectRatio(1f).clip(CircleShape)
                                .background(if (date == selected) CalPrimary.copy(alpha = 0.14f) else Color.Transparent)
                                .then(if (date != null) Modifier.clickable { onPick(date) } else Modifier),
                            contentAlignment = Alignment.Center,
                        ) {
                            if (date != null) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(cell.number.toString(), color = if (date == selected) CalPrimary else CalInk, fontSize = 14.sp)
                                    Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                                        if (date in todoDays) Box(Modifier.size(4.dp).clip(CircleShape).background(CalPrimary).semantics { contentDescription = "有待办" })
                                        if (date in recordDays) Box(Modifier.size(4.dp).clip(CircleShape).background(CalRecordGreen).semantics { contentDescription = "有记录" })
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// 工具栏：补记录、加待办。
@Composable
internal fun MobileCalendarToolbar(showAdd: () -> Unit, showAddRecord: () -> Unit, onApply: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        OutlinedButton(onClick = showAddRecord, modifier = Modifier.weight(1f)) { Text("补记录") }
        OutlinedButton(onClick = showAdd, modifier = Modifier.weight(1f)) { Text("加待办") }
    }
}

@Composable
internal fun MobileCalendarDayHeading(day: String, modifier: Modifier, count: Int) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(formatCalendarDayHeading(day), Modifier.weight(1f), color = CalInk, fontWeight = FontWeight.Bold, fontSize = 16.sp)
        Text("$count 项", color = CalSubInk, fontSize = 12.sp)
    }
}

@Composable
internal fun MobileActionErrorRow(message: String, refreshing: Boolean, onRetry: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(message, Modifier.weight(1f), color = CalSubInk, fontSize = 13.sp)
        TextButton(onClick = onRetry, enabled = !refreshing) { Text("重试") }
    }
}

@Composable
internal fun MobileSimpleLine(text: String) {
    Text(text, Modifier.fillMaxWidth().padding(vertical = 8.dp), color = CalMuted, fontSize = 13.sp)
}

@Composable
internal fun MobileEmpty(title: String, body: String) {
    Column(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = CalSubInk, fontWeight = FontWeight.SemiBold)
        Text(body, color = CalMuted, fontSize = 13.sp)
    }
}

// 选中日的一条待办：时间、标题；已完成划线；点开详情。
@Composable
internal fun MobileTaskCard(todo: Todo, day: String, today: String, pending: Boolean, onClick: (MobileTaskRow) -> Unit) {
    val start = MobileCalendarRules.todoStart(todo, day)
    CalendarCard(CalPrimary, if (start > 0) MobileRecordTimeRules.clock(start, day) else "待办", { onClick(MobileTaskRow(todo, day)) }) {
        Text(
            todo.title,
            color = if (pending) CalMuted else CalInk,
            textDecoration = if (!MobileWorkspaceRules.open(todo)) TextDecoration.LineThrough else null,
        )
    }
}

// 选中日的一条行程记录：起止时间、内容与标签。
@Composable
internal fun MobileRecordCard(record: TimeRecord, modifier: Modifier, onClick: () -> Unit) {
    val start = MobileOverview.timestamp(record.startTime) ?: 0L
    val end = MobileOverview.timestamp(record.endTime)
    val day = MobileOverview.day(start)
    val time = MobileRecordTimeRules.clock(start, day) + (end?.let { "–" + MobileRecordTimeRules.clock(it, day, end = true) } ?: "")
    CalendarCard(CalRecordGreen, time, onClick, modifier) {
        Text(record.content, color = CalInk)
        if (record.tags.isNotEmpty()) Text(record.tags.joinToString(" · "), color = CalSubInk, fontSize = 12.sp)
    }
}

@Composable
private fun CalendarCard(accent: Color, time: String, onClick: () -> Unit, modifier: Modifier = Modifier.fillMaxWidth(), body: @Composable () -> Unit) {
    Surface(modifier.clickable(onClick = onClick), shape = RoundedCornerShape(14.dp), color = Color.White) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(accent).align(Alignment.CenterVertically))
            Text(time, color = CalSubInk, fontSize = 12.sp)
            Column(Modifier.weight(1f)) { body() }
        }
    }
}

// 底部档位标识，点开会员页。
@Composable
internal fun MobileTierLogo(upgrade: () -> Unit) {
    TextButton(onClick = upgrade, modifier = Modifier.fillMaxWidth()) { Text("升级会员", color = CalMuted, fontSize = 12.sp) }
}
