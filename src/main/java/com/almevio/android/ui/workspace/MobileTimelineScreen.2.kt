/*
 * Renders one day of the timeline: it derives the selected day's millis and title text from the
 * date string, merges that day's records, tasks, ongoing record and planned blocks into one item
 * list, and draws it as a list, an hourly grid or a week board. The screen only reads its flags
 * and state; every toggle, tap and menu action goes back to the caller through callbacks. The only
 * state it keeps itself is menu visibility.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Day timeline screen: a top bar with the day title, a back-to-today pill, date picker,
 * day/week and list/hourly toggles and an overflow menu, above a lazy list of the day's items.
 */
@Composable
fun MobileTimelineContent(
    date: String,
    state: MobileDayState,
    tasks: MobileTasksState,
    hourly: Boolean,
    onHourly: (Boolean) -> Unit,
    onDate: (String) -> Unit,
    onPickDate: () -> Unit,
    onRefresh: () -> Unit,
    onTools: () -> Unit,
    onMembership: () -> Unit,
    onOpen: (MobileTimelineItem) -> Unit,
    onCreate: (Long) -> Unit,
    onDelete: (TimeRecord) -> Unit = {},
    onRepeat: (TimeRecord) -> Unit = {},
    openBanner: @Composable () -> Unit = {},
    ongoing: MobileOpenRecord? = null,
    onSelectedRange: ((Pair<Long, Long>) -> Unit)? = null,
    planned: List<MobilePlanBlock>? = null,
    planError: String? = null,
    quickSection: @Composable () -> Unit = {},
    onSearch: () -> Unit = {},
    weekMode: Boolean = false,
    onWeek: (Boolean) -> Unit = {},
    weekBoard: @Composable () -> Unit = {},
    hasQuick: Boolean = false,
    onOpenQuick: () -> Unit = {},
    tagColors: Map<String, String> = emptyMap(),
    hasOpenBanner: Boolean = false,
    onSearchTag: (String) -> Unit = {},
    weekRecordedDays: Set<String> = emptySet(),
) {
    // ListGrid shown as a tappable pill, revealed as a sheet on tap; reset whenever the day changes.
    var showList by remember(date) { mutableStateOf(false) }
    // Unlike showList this has no key, so an open menu is not reset when the date changes.
    var menuOpen by remember { mutableStateOf(false) }
    val scheme = MaterialTheme.colorScheme
    // Later checks compare this to date by plain string equality, so a match needs identical text.
    val today = MobileWorkspaceRules.today()
    // Parses the day in the default time zone, so the result is 00:00 local time on that day; tap
    // positions in the hourly grid are offsets from this value.
    val selectedMillis =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)?.time
            ?: System.currentTimeMillis()
    val monday =
        MobileOverview.day(
            MobileOverview.week(selectedMillis).start,
        )
    // Tasks fall back to an empty list when the map has no entry for this day.
    val dayRecords = state.on(date)
    val dayTasks = tasks.days[date].orEmpty()
    val items =
        mobileTimelineItems(date, dayRecords, dayTasks, ongoing = ongoing, planned = planned, allTasks = tasks.all)
    // Records count as loaded only when the state was loaded for this exact day, so data still
    // held for a previous day shows the loading placeholder rather than being treated as this
    // day's.
    val loaded = state.loaded && state.day == date
    // Nearby days get relative words: if date equals addDays(today, -1), the label is "昨天"
    // (yesterday). Any other day gets month and day text.
    val timelineLabel = when (date) {
        today -> "今天"
        MobileWorkspaceRules.addDays(today, -1) -> "昨天"
        MobileWorkspaceRules.addDays(today, 1) -> "明天"
        else -> SimpleDateFormat("M月d日", Locale.SIMPLIFIED_CHINESE).format(Date(selectedMillis))
    }
    // The full year-month-day title is shown only next to the label for today.
    val fullTitle =
        SimpleDateFormat(
            "yyyy年M月d日",
            Locale.SIMPLIFIED_CHINESE,
        ).format(Date(selectedMillis))
    // Days of the loaded records, used to mark recorded days in the week strip.
    val daysWithRecords =
        remember(state.records) {
            // Records whose startTime does not parse are dropped by mapNotNull instead of failing
            // the set. The block reruns only when state.records changes.
            state.records.mapNotNull { record ->
                MobileOverview.timestamp(record.startTime)?.let { MobileOverview.day(it) }
            }.toSet()
        }
    // The transparent container and zero insets mean the Scaffold adds no background or system-bar
    // padding, so inner only carries the top bar's height.
    Scaffold(
        topBar = {
            // Top bar: day title, back-to-today pill, date picker, view toggles and overflow menu.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 lets the title take all leftover width, which pushes the buttons to the
                // end. Bottom alignment lines the small full title up with the base of the large
                // label.
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) {
                    Text(timelineLabel, color = scheme.onSurface, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold, softWrap = false, maxLines = 1)
                    if (date == today) Text(fullTitle, color = scheme.onSurfaceVariant, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(bottom = 2.dp))
                }
                // The back-to-today pill appears only away from today and sends today's string
                // through onDate.
                if (date != today) {
                    Surface(
                        shape = RoundedCornerShape(999.dp),
                        color = scheme.primary.copy(alpha = 0.11f),
                        onClick = { onDate(today) },
                    ) {
                        Text("回到今天", color = scheme.primary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp))
                    }
                }
                // The picker itself lives with the caller. This button only fires onPickDate.
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = scheme.surface.copy(alpha = 1f),
                    border = BorderStroke(0.5.dp, scheme.outlineVariant),
                    onClick = onPickDate,
                ) { Icon(Icons.Filled.CalendarMonth, "选择日期", modifier = Modifier.padding(7.dp).size(16.dp)) }
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = scheme.surface.copy(alpha = 1f),
                    border = BorderStroke(0.5.dp, scheme.outlineVariant),
                ) {
                    Row {
                        // In week mode the label reads "日" (day), otherwise "周" (week). Tapping
                        // sends the negated flag, and the caller decides whether to apply it.
                        Text(if (weekMode) "日" else "周", color = scheme.onSurface, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.clickable { onWeek(!weekMode) }.padding(6.dp))
                        // The hourly flag works the same way, flipped through onHourly.
                        Text(if (hourly) "文" else "横", color = scheme.onSurface, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.clickable { onHourly(!hourly) }.padding(6.dp))
                    }
                }
                // The Box anchors the dropdown to the overflow button.
                Box {
                    IconButton(
                        onClick = { menuOpen = true },
                        modifier = Modifier.size(32.dp),
                    ) { Text("…", fontWeight = FontWeight.Bold) }
                    DropdownMenu(
                        expanded = menuOpen,
                        onDismissRequest = { menuOpen = false },
                        modifier = Modifier.background(scheme.surface.copy(alpha = 1f))
                    ) {
                        // Each entry closes the menu before running its callback.
                        DropdownMenuItem({ Text("刷新") }, { menuOpen = false; onRefresh() })
                        DropdownMenuItem({ Text("工具") }, { menuOpen = false; onTools() })
                    }
                }
            }
        },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(start = 14.dp, top = 2.dp, end = 14.dp, bottom = 104.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Branch order matters: week mode is checked before loading and emptiness, so the week
            // board shows even while the day's records are not yet loaded. The loading, empty,
            // hourly and list views only apply in day mode.
            if (weekMode) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                        // The hand-off card appears only when hasQuick is true, and the whole card
                        // routes to onOpenQuick.
                        if (hasQuick) {
                            Surface(shape = RoundedCornerShape(12.dp), color = scheme.primary.copy(alpha = 0.12f), border = BorderStroke(0.5.dp, scheme.primary.copy(alpha = 0.50f)), modifier = Modifier.fillMaxWidth(), onClick = onOpenQuick) {
                                Row(Modifier.padding(10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Text("⋙", color = scheme.primary, fontSize = 16.sp)
                                    Column(Modifier.weight(1f)) { Text("将快速记录交给 Watch 继续", color = scheme.onSurface, fontSize = 12.sp, fontWeight = FontWeight.SemiBold); Text("原生画布 · 语音/手写 · 图片 OCR", color = scheme.onSurfaceVariant, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                                    Icon(Icons.Filled.ChevronRight, null, tint = scheme.primary, modifier = Modifier.size(17.dp))
                                }
                            }
                        }
                        // The minimum height gives the week board at least 360dp inside the lazy
                        // list, whatever it measures on its own.
                        Box(Modifier.fillMaxWidth().heightIn(min = 360.dp)) {
                            weekBoard()
                        }
                    }
                }
            } else if (!loaded) {
                item {
                    Text(
                        "Loading records",
                        color = scheme.onSurfaceVariant,
                        modifier = Modifier.padding(horizontal = 4.dp),
                    )
                }
            } else if (items.isEmpty()) {
                // This empty state is reached only after loading has finished with no merged
                // items, so an empty day is not confused with one that is still loading.
                item {
                    Column(Modifier.fillMaxWidth().padding(vertical = 22.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("这一天还没有记录", color = scheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Text("用 Compose 左下角按钮记录，或把快速记录交给 Watch", color = scheme.onSurfaceVariant, fontSize = 11.sp)
                    }
                }
            } else if (hourly) {
                // onTapAt turns minutes after midnight into an absolute time. A tap at 90 minutes
                // gives selectedMillis + 90 × 60,000 = selectedMillis + 5,400,000 ms, which is
                // 01:30 on that day, passed to onCreate.
                item {
                    // The hourly grid is hosted as a single fixed-height item.
                    WatchTimeGrid(
                        items = items,
                        height = 984.dp,
                        editable = true,
                        showNowLine = date == today,
                        onHeight = null,
                        upper = 24,
                        ghostLabel = "新的记录",
                        onTapAt = { mins -> onCreate(selectedMillis + mins * 60_000L) },
                        // A dense day stacks overlapping times into per-bar columns.
                        columns = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            } else {
                // listKey must be unique per item, because LazyColumn throws on duplicate keys.
                // Taps open only planned blocks and records; other kinds ignore them. Tag colour
                // applies only to records without a timerId, looked up by tagLegend, then by tag;
                // a missing entry gives null.
                items(items, key = { it.listKey }) { item ->
                    MobileTimelineRow(
                        item,
                        onClick = { if (item.planned != null || item.kind == MobileTimelineKind.Record) onOpen(item) },
                        tagColor = if (item.kind == MobileTimelineKind.Record && item.timerId.isNullOrBlank()) tagColors[item.tagLegend ?: item.tag] else null,
                    )
                }
            }
            // Outside week mode the summary footer follows whichever day view was drawn, whenever
            // there are merged items, even while the loading placeholder is showing.
            if (!weekMode && items.isNotEmpty()) item { MobileTimelineSummary(date, state, tasks) }
        }
    }
}
