/*
 * Small pieces of the 待办 board that its two bodies (MobileTaskBoardContent and
 * MobileTaskListContent) call: the search capsule, the day strip and day navigation, quick add,
 * section header and search result card, the loading bar, the overdue banner and the two
 * membership hints, plus the board's peach accent colours.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

internal object WorkspaceTokens {
    val Peach = Color(0xFFE8835A)
    val PeachSoft = Color(0xFFFFF1EA)
}

@Composable
internal fun SearchCapsuleBar(query: String, onQuery: (String) -> Unit, contextLabel: String, resultCount: Int, onClose: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = query,
            onValueChange = onQuery,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(999.dp),
            placeholder = { Text("搜索$contextLabel") },
            trailingIcon = { IconButton(onClick = onClose) { Icon(Icons.Outlined.Close, "清空搜索") } },
        )
        if (query.isNotBlank()) Text("找到 $resultCount 条", Modifier.padding(start = 12.dp, top = 4.dp), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A week of days around selectedDay; today is marked and the selected day highlighted. */
@Composable
internal fun horizontalDaysColumn(monthKey: String, selectedDay: String, today: String, loading: Boolean, onSelect: (LocalDate) -> Unit, onBackToday: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    val selected = runCatching { LocalDate.parse(selectedDay) }.getOrElse { LocalDate.now() }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(monthKey, fontSize = 12.sp, color = cs.onSurfaceVariant)
        if (loading) CircularProgressIndicator(Modifier.padding(start = 6.dp).size(12.dp), strokeWidth = 1.5.dp)
    }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items((-3..3).map { selected.plusDays(it.toLong()) }) { date ->
            val isSelected = date == selected
            Surface(
                onClick = { onSelect(date) },
                shape = RoundedCornerShape(12.dp),
                color = if (isSelected) cs.primary else cs.surface,
                contentColor = if (isSelected) Color.White else cs.onSurface,
                border = BorderStroke(0.5.dp, cs.outlineVariant),
            ) {
                Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(if (date.toString() == today) "今" else date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.SIMPLIFIED_CHINESE), fontSize = 11.sp)
                    Text("${date.dayOfMonth}", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** Previous day, the shown day, next day, and back to today when another day is shown. */
@Composable
internal fun MobileTaskBoardDayNavigationContent(colors: ColorScheme, day: String, today: String, dayLoading: Boolean, onShiftDay: (Int) -> Unit, onBackToday: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onShiftDay(-1) }) { Icon(Icons.Outlined.ChevronLeft, "前一天", tint = colors.onSurfaceVariant) }
        Text(if (day == today) "今天 $day" else day, Modifier.weight(1f), fontWeight = FontWeight.Bold, color = colors.onSurface)
        if (dayLoading) CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 1.5.dp)
        if (day != today) TextButton(onClick = onBackToday) { Text("回到今天") }
        IconButton(onClick = { onShiftDay(1) }) { Icon(Icons.Outlined.ChevronRight, "后一天", tint = colors.onSurfaceVariant) }
    }
}

/** A title field with the tag chips under it; the selected tag is tapped again to clear it. */
@Composable
internal fun MobileQuickAdd(tags: List<String>, selectedTag: String, onTag: (String?) -> Unit, onCreate: (String) -> Unit, onOcr: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    var title by remember { mutableStateOf("") }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(title, { title = it }, Modifier.weight(1f), singleLine = true, placeholder = { Text("添加待办") }, shape = RoundedCornerShape(16.dp))
            TextButton(onClick = { title.trim().takeIf { it.isNotEmpty() }?.let { onCreate(it); title = "" } }) { Text("添加") }
            TextButton(onClick = onOcr) { Text("批量") }
        }
        if (tags.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items(tags) { item ->
                val selected = item == selectedTag
                Surface(
                    onClick = { onTag(if (selected) null else item) },
                    shape = RoundedCornerShape(999.dp),
                    color = if (selected) cs.primary.copy(alpha = 0.11f) else cs.surface,
                    border = BorderStroke(0.5.dp, cs.outlineVariant),
                ) { Text("#$item", Modifier.padding(horizontal = 10.dp, vertical = 4.dp), fontSize = 11.sp, color = if (selected) cs.primary else cs.onSurfaceVariant) }
            }
        }
    }
}

@Composable
internal fun PrimaryPillButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Surface(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(999.dp), color = MaterialTheme.colorScheme.primary, contentColor = Color.White) {
        Text(text, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun TasksSectionHeader(title: String, count: Int, isToday: Boolean) {
    Text("$title  $count", Modifier.fillMaxWidth().padding(top = 8.dp), fontWeight = FontWeight.ExtraBold, color = if (isToday) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
}

/** One search result: the title and its day; a tap opens the task. */
@Composable
internal fun QuadrantCard(row: MobileTaskRow, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = cs.surface, border = BorderStroke(0.5.dp, cs.outlineVariant)) {
        Column(Modifier.clickable(onClick = onClick).padding(12.dp)) {
            Text(row.todo.title, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
            if (row.day.isNotBlank()) Text(row.day, fontSize = 11.sp, color = cs.onSurfaceVariant)
        }
    }
}

@Composable
internal fun MobileTaskLoadingBar(colors: ColorScheme) {
    LinearProgressIndicator(Modifier.fillMaxWidth(), color = colors.primary)
}

@Composable
internal fun MobileTaskOverdueBanner(onSegment: (MobileTaskSegment) -> Unit, count: Int) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = WorkspaceTokens.PeachSoft) {
        Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("有 $count 个待办已过期", Modifier.weight(1f), fontWeight = FontWeight.Bold)
            TextButton(onClick = { onSegment(MobileTaskSegment.OVERDUE) }) { Text("去处理") }
        }
    }
}

@Composable
internal fun MobileTaskSearchHistoryHint(colors: ColorScheme, onMembership: () -> Unit) {
    TextButton(onClick = onMembership, Modifier.fillMaxWidth()) { Text("更早的待办未列入搜索，开通会员可查看全部历史", color = colors.onSurfaceVariant, fontSize = 12.sp) }
}

@Composable
internal fun MobileTaskMembershipHint(onMembership: () -> Unit) {
    TextButton(onClick = onMembership, Modifier.fillMaxWidth()) { Text("仅显示近 30 天完成的待办，开通会员查看更早记录", fontSize = 12.sp) }
}
