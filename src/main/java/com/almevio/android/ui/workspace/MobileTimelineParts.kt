/*
 * The rows that MobileTimelineContentItemsLambda places in the 时间轴 tab's list: the week date
 * strip, the locked-day prompt, the header (over MobileTimelineHeaderContent and its chips), the
 * error, loading and empty rows, the hourly grid (over MobileTimeSelectionGrid, with the now line
 * and tap-to-add) and the list row (over MobileTimelineCard).
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TimeRecord
import java.util.Calendar

/**
 * Draws a row of seven day cells, built by adding offsets 0 to 6 to monday, with an arrow at each
 * end. A cell is tinted when it matches date, shows 今 when it matches todayStr, and gets a dot
 * when either recorded set contains it. Every tap reports a date string through onDate.
 */
@Composable
internal fun MobileDateStrip(
    onDate: (String) -> Unit,
    date: String,
    colors: ColorScheme,
    monday: String,
    todayStr: String,
    weekRecordedDays: Set<String>,
    daysWithRecords: Set<String>,
    records: List<TimeRecord>,
) {
    // Each label is picked by the same index that is added to monday, so the labels follow the
    // offsets from monday.
    val names = listOf("一", "二", "三", "四", "五", "六", "日")
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The arrows step one day from the selected date, not one week from monday. Whether the
        // strip's week then changes depends on the monday the caller passes in.
        Text("‹", color = colors.primary, fontSize = 20.sp, modifier = Modifier.clickable { onDate(MobileWorkspaceRules.addDays(date, -1)) }.padding(6.dp))
        (0..6).forEach { index ->
            val day = MobileWorkspaceRules.addDays(monday, index)
            val selected = day == date
            // Unselected cells get a fully transparent surface colour instead of no background, so
            // the rounded shape and padding stay the same for every cell.
            Column(
                Modifier.weight(1f)
                    .background(if (selected) colors.primary.copy(alpha = 0.14f) else colors.surface.copy(alpha = 0f), RoundedCornerShape(10.dp))
                    .clickable { onDate(day) }
                    .padding(vertical = 5.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(names[index], color = colors.onSurfaceVariant, fontSize = 10.sp)
                // The number is taken from the last two characters of the date string with a
                // leading zero removed, so a date ending in 05 shows 5 and one ending in 10 shows
                // 10.
                Text(if (day == todayStr) "今" else day.takeLast(2).trimStart('0'), color = if (selected) colors.primary else colors.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // A dot under each day that has records.
                val recorded = day in weekRecordedDays || day in daysWithRecords
                // The dot is always laid out and is only made transparent on days without records,
                // so every cell keeps the same height.
                Box(Modifier.size(4.dp).background(if (recorded) colors.primary else colors.primary.copy(alpha = 0f), CircleShape))
            }
        }
        Text("›", color = colors.primary, fontSize = 20.sp, modifier = Modifier.clickable { onDate(MobileWorkspaceRules.addDays(date, 1)) }.padding(6.dp))
    }
}

@Composable
internal fun MobileLockedDay(state: MobileDayState, colors: ColorScheme, onMembership: () -> Unit) {
    Surface(shape = RoundedCornerShape(14.dp), color = colors.primary.copy(alpha = 0.08f), modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("这一天的记录需要会员查看", color = colors.onSurface, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // When historyDays is null the text falls back to 30 days.
            Text("免费版可查看最近 ${state.historyDays ?: 30} 天的时间轴", color = colors.onSurfaceVariant, fontSize = 12.sp)
            TextButton(onClick = onMembership) { Text("了解会员") }
        }
    }
}

@Composable
internal fun MobileTimelineHeader(
    state: MobileDayState,
    date: String,
    colors: ColorScheme,
    loaded: Boolean,
    records: List<TimeRecord>,
    onSearch: () -> Unit,
    hasQuick: Boolean,
    onOpenQuick: () -> Unit,
    hourly: Boolean,
    listGridOpen: MutableState<Boolean>,
    todayStr: String,
    tagColors: Map<String, String>,
) {
    // MobileTimelineHeaderContent returns a composable lambda, and the trailing () invokes it
    // right away. state.summary(date) is worked out again on each recomposition.
    MobileTimelineHeaderContent(loaded, state.summary(date), colors, records, onSearch, hasQuick, onOpenQuick, state, hourly, listGridOpen, date, todayStr, tagColors)()
}

@Composable
internal fun SearchChipContent(colors: ColorScheme) {
    Text("搜索记录", color = colors.onSurface, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
}

@Composable
internal fun QuickChipContent(colors: ColorScheme) {
    Text("快速记录", color = colors.primary, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
}

@Composable
internal fun ListGridContent(colors: ColorScheme, listGridOpen: MutableState<Boolean>) {
    // Both the label and the colour read listGridOpen.value, so this chip recomposes whenever
    // listGridToggle flips the shared state.
    Text(if (listGridOpen.value) "收起时间格" else "时间格", color = if (listGridOpen.value) colors.primary else colors.onSurface, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
}

@Composable
internal fun DateChipContent(colors: ColorScheme) {
    Text("按日", color = colors.primary, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
}

/**
 * Returns a lambda that flips the same MutableState that ListGridContent reads, so the chip and
 * whatever else observes it stay in step.
 */
internal fun listGridToggle(listGridOpen: MutableState<Boolean>): () -> Unit = { listGridOpen.value = !listGridOpen.value }

// The date chip is drawn disabled, so its click does nothing.
internal fun dateClick(date: String): () -> Unit = {}

@Composable
internal fun MobileTimelineError(error: String, onRefresh: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the message all the width the retry button leaves, so a long error
        // wraps instead of pushing the button out of the row.
        Text(error, modifier = Modifier.weight(1f), fontSize = 12.sp)
        TextButton(onClick = onRefresh) { Text("重试") }
    }
}

@Composable
internal fun MobileTimelineLoading(colors: ColorScheme) {
    Text("正在加载记录…", color = colors.onSurfaceVariant, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 4.dp))
}

/**
 * onCreate gets selected plus an offset in milliseconds, so selected is expected to be a time in
 * milliseconds.
 */
@Composable
internal fun MobileTimelineEmpty(onCreate: (Long) -> Unit, selected: Long, colors: ColorScheme) {
    Column(Modifier.fillMaxWidth().padding(vertical = 22.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("这一天还没有记录", color = colors.onSurface, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // The new record starts at noon of the shown day.
        TextButton(onClick = { onCreate(selected + 720 * 60_000L) }) { Text("补一条") }
    }
}

/**
 * The hour grid: MobileTimeSelectionGrid's blocks and long-press range, plus a tap on empty time
 * that reports the tapped minute (snapped) through onCreate, and the now line on today.
 */
@Composable
internal fun MobileHourlyTimeline(
    date: String,
    items: List<MobileTimelineItem>,
    state: MobileDayState,
    todayStr: String,
    onOpen: (MobileTimelineItem) -> Unit,
    onSelectedRange: (Pair<Long, Long>?) -> Unit,
    onCreate: (Long) -> Unit,
    onRepeat: (TimeRecord) -> Unit,
) {
    // base is the first value of the day's bounds. A tapped minute is turned into milliseconds and
    // added to it.
    val base = MobileRecordTimeRules.bounds(date).first
    val now = Calendar.getInstance()
    // The current minute is read once per composition from the device clock, for example 14:30
    // gives 870. The now line only moves when this composable recomposes.
    val nowMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
    // The grid's 1464dp canvas is the last child, so its top is the height minus the canvas.
    Box(
        Modifier
            .fillMaxWidth()
            .pointerInput(date) {
                // The grid's canvas is 1464dp tall and sits at the bottom at 1dp per minute, so
                // subtracting its top from the tap's y gives minutes. In a 1600dp box, a tap at y
                // 736dp gives 736 − 136 = 600, which is 10:00.
                detectTapGestures { offset ->
                    val minute = (offset.y - (size.height - 1464.dp.toPx())) / 1.dp.toPx()
                    // Taps above the canvas give negative minutes, and taps in its last 24dp give
                    // values over 1440; both are ignored. The pointerInput key is date, so the
                    // handler restarts with the new base when the day changes.
                    if (minute in 0f..1440f) onCreate(base + MobileRecordTimeRules.snap(minute) * 60_000L)
                }
            }
            .drawWithContent {
                // The content is drawn first so the now line paints on top of the record blocks.
                drawContent()
                if (date == todayStr) {
                    // Uses the same offset as the tap math, so the line sits nowMinute dp below
                    // the canvas top. It starts 46dp in from the left edge and runs to the right
                    // edge.
                    val y = size.height - 1464.dp.toPx() + nowMinute * 1.dp.toPx()
                    drawLine(androidx.compose.ui.graphics.Color(0xFFE5484D), Offset(46.dp.toPx(), y), Offset(size.width, y), strokeWidth = 1.5.dp.toPx())
                }
            }
            .testTag(if (date == todayStr) "timeline-now-line" else "timeline-hour-grid"),
    ) {
        // Gap items are left out of the grid, and selection is enabled only while the day is not
        // locked.
        MobileTimeSelectionGrid(date, items.filterNot { it.gap }, !state.locked, onOpen, { onSelectedRange(it) }, onRepeat)
    }
}

@Composable
internal fun MobileTimelineListRow(
    item: MobileTimelineItem,
    index: Int,
    tagColors: Map<String, String>,
    items: List<MobileTimelineItem>,
    date: String,
    todayStr: String,
    onSearchTag: (String) -> Unit,
    onOpen: (MobileTimelineItem) -> Unit,
    onDelete: (TimeRecord) -> Unit,
    onRepeat: (TimeRecord) -> Unit,
) {
    // isLast compares index with items.lastIndex, so index must be this item's position in items.
    // Delete and repeat do nothing for an item whose record is null.
    MobileTimelineCard(
        item = item,
        tagColors = tagColors,
        isLast = index == items.lastIndex,
        isToday = date == todayStr,
        onClick = { onOpen(item) },
        onDelete = { item.record?.let(onDelete) },
        onRepeat = { item.record?.let(onRepeat) },
        onTagClick = onSearchTag,
    )
}
