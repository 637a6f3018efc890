/*
 * The cards of the analytics screen, drawn from the view model's figures: summary grid, tag donut
 * and table, duration trend, activity heatmap, energy curve, rating trend, gap analysis, todo
 * stats, tag analysis, the date selector and the view-more card.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.PieChart
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Timeline
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.HourlyDataPoint
import com.almevio.android.data.model.RatingDataPoint
import com.almevio.android.data.model.TagDailyDataPoint
import com.almevio.android.data.model.TagStatUI
import com.almevio.android.data.model.TimeGapItem
import com.almevio.android.data.model.TodoAnalyticsStats
import com.almevio.android.data.model.TodoTrendPoint
import com.almevio.android.data.model.TrendItemUI
import com.almevio.android.viewmodel.KeyMetrics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 标签分析折线颜色（按所选标签顺序） */
val analysisTagColors = listOf(
    Color(0xFF667EEA), Color(0xFF10B981), Color(0xFFF59E0B),
    Color(0xFFEC4899), Color(0xFF8B5CF6), Color(0xFF06B6D4)
)

/**
 * Accent used for the summary icons, the duration bars and the date selector icon.
 */
private val Primary = Color(0xFF667EEA)
private val SubInk = Color(0xFF6B7280)

/**
 * Formats with one decimal under Locale.US, so the separator is a dot whatever the device
 * language. For example, 3f gives "3.0".
 */
private fun hoursText(hours: Float) = String.format(Locale.US, "%.1f", hours)

/**
 * A shared white rounded card. The title and the caller's content share one column with 8dp
 * between children, so each card body only emits its own rows.
 */
@Composable
private fun AnalyticsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            content()
        }
    }
}

/**
 * Muted one-line message that the cards show in place of missing data.
 */
@Composable
private fun EmptyHint(text: String) = Text(text, color = SubInk, fontSize = 13.sp)

/** 纵向柱状图：每项一根柱，柱下为标签 */
@Composable
private fun BarRow(values: List<Pair<String, Float>>, color: Color) {
    // Bars scale to the largest value. When the list is empty or every value is zero or less, the
    // scale falls back to 1, which avoids dividing by zero and leaves every bar flat.
    val max = values.maxOfOrNull { it.second }?.takeIf { it > 0f } ?: 1f
    Row(Modifier.fillMaxWidth().height(140.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Bottom) {
        values.forEach { (label, value) ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // A zero value gets an empty label instead of "0.0", which keeps empty days quiet.
                Text(if (value > 0f) hoursText(value) else "", fontSize = 9.sp, color = SubInk)
                // The tallest bar is 100dp inside the 140dp row, leaving room for the value and
                // the name. For example, values 2 and 4 give bars of 50dp and 100dp.
                Box(Modifier.fillMaxWidth().height((value / max * 100f).dp).background(color, RoundedCornerShape(4.dp)))
                Text(label, fontSize = 10.sp, color = SubInk, maxLines = 1)
            }
        }
    }
}

/** 核心指标网格 */
@Composable
fun SummaryCardsGrid(keyMetrics: KeyMetrics, isSingleDay: Boolean, modifier: Modifier = Modifier) {
    // Builds seven tiles in a fixed order. The fifth tile shows the record count for a single-day
    // period and active days otherwise. A negative peakHour shows "-". The average rating shows
    // only when at least one record was rated.
    val items = listOf(
        SummaryCardItem(Icons.Outlined.Schedule, "总时长", hoursText(keyMetrics.totalHours), "小时"),
        SummaryCardItem(Icons.Outlined.Timeline, "日均时长", hoursText(keyMetrics.avgDailyHours), "小时"),
        SummaryCardItem(Icons.Outlined.LocalOffer, "主要标签", keyMetrics.mainTag, ""),
        SummaryCardItem(Icons.Outlined.PieChart, "覆盖率", String.format(Locale.US, "%.0f", keyMetrics.coverageRate), "%"),
        if (isSingleDay) SummaryCardItem(Icons.Outlined.EmojiEvents, "记录数", "${keyMetrics.totalRecords}", "条")
        else SummaryCardItem(Icons.Outlined.CalendarMonth, "活跃天数", "${keyMetrics.activeDays}", "天"),
        SummaryCardItem(Icons.Outlined.WbSunny, "高峰时段", if (keyMetrics.peakHour >= 0) "${keyMetrics.peakHour}:00" else "-", ""),
        SummaryCardItem(Icons.Outlined.Star, "平均评分", if (keyMetrics.ratedCount > 0) String.format(Locale.US, "%.1f", keyMetrics.avgRating) else "-", "")
    )
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(2) pairs the tiles into rows, so seven tiles give three full rows and a last row
        // with one tile.
        items.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { item ->
                    Row(
                        Modifier.weight(1f).background(Color.White, RoundedCornerShape(12.dp)).padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(item.icon, contentDescription = null, tint = Primary, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(8.dp))
                        Column {
                            Text(item.label, fontSize = 12.sp, color = SubInk)
                            Text("${item.value}${item.unit}", fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                        }
                    }
                }
                // An empty spacer of equal weight keeps a lone last tile at half width instead of
                // letting it stretch across the row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/** 标签分布甜甜圈 */
@Composable
fun TagDonutChartCard(tagStats: List<TagStatUI>, totalHours: Float) {
    AnalyticsCard("标签分布") {
        Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
            // The canvas and the centre column share a centred Box, so the total hours are drawn
            // over the middle of the donut.
            Canvas(Modifier.size(170.dp), onDraw = TagDonutDrawer(tagStats))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(hoursText(totalHours), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("小时", fontSize = 11.sp, color = SubInk)
            }
        }
        // The legend lists at most the first ten tags, while the whole tagStats list is handed to
        // the donut drawer.
        tagStats.take(10).forEach { stat ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(10.dp).background(stat.color, RoundedCornerShape(3.dp)))
                Spacer(Modifier.width(6.dp))
                Text(stat.tag, fontSize = 13.sp, modifier = Modifier.weight(1f))
                // "%%" emits a literal percent sign, and the percentage is rounded to no decimals.
                Text(String.format(Locale.US, "%.0f%%", stat.percentage), fontSize = 13.sp, color = SubInk)
            }
        }
    }
}

/** 标签统计表 */
@Composable
fun TagStatsTableCard(tagStats: List<TagStatUI>) {
    AnalyticsCard("标签统计") {
        // There is no else branch, so the header row is still drawn under the empty hint.
        if (tagStats.isEmpty()) EmptyHint("暂无记录")
        // The header is prepended as row 0, so the same loop lays it out like a data row. Index 0
        // alone gets the muted colour.
        val header = listOf("标签", "时长(小时)", "次数", "平均(小时)")
        (listOf(header) + tagStats.map { listOf(it.tag, hoursText(it.hours), "${it.count}", hoursText(it.avgHours)) })
            .forEachIndexed { index, cells ->
                Row {
                    // The first column has weight 1.6 against 1 for the others, giving the tag
                    // name more room than the numbers.
                    cells.forEachIndexed { i, cell ->
                        Text(
                            cell, modifier = Modifier.weight(if (i == 0) 1.6f else 1f), maxLines = 1,
                            fontSize = 13.sp, color = if (index == 0) SubInk else Color.Unspecified
                        )
                    }
                }
            }
    }
}

/** 时长趋势 */
@Composable
fun DurationTrendCard(trendData: List<TrendItemUI>, period: String) {
    AnalyticsCard("时长趋势") {
        // The empty message depends on the period: "today" and "yesterday" explain that one day
        // has no trend, and any other period reports no records.
        if (trendData.isEmpty()) EmptyHint(if (period == "today" || period == "yesterday") "单日无趋势，切换到周、月查看" else "暂无记录")
        else BarRow(trendData.map { it.name to it.hours }, Primary)
    }
}

/** 活跃度热力图：每格一天，颜色随时长加深 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ActivityHeatmapCard(data: List<TrendItemUI>) {
    AnalyticsCard("活跃热力图") {
        if (data.isEmpty()) EmptyHint("单日无热力图，切换到周、月查看")
        else {
            // maxOf is only reached on a non-empty list. The fallback of 1 applies when every day
            // is zero.
            val max = data.maxOf { it.hours }.takeIf { it > 0f } ?: 1f
            // Counts days with more than zero hours against all days in the list.
            Text("活跃 ${data.count { it.hours > 0f }}/${data.size} 天", fontSize = 13.sp, color = SubInk)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Any active day starts at alpha 0.25, so light days stay visible, and the busiest
                // day reaches 1. For example, with a max of 4h a 2h day gets 0.25 + 0.75·0.5 =
                // 0.625. A zero day shows only the grey base.
                data.forEach { day ->
                    val alpha = if (day.hours > 0f) 0.25f + 0.75f * day.hours / max else 0f
                    // Two backgrounds stack: the grey square is drawn first, and the green layer
                    // at the computed alpha is drawn on top of it.
                    Box(
                        Modifier.size(16.dp).background(Color(0xFFEEEEEE), RoundedCornerShape(3.dp))
                            .background(Color(0xFF10B981).copy(alpha = alpha), RoundedCornerShape(3.dp))
                    )
                }
            }
        }
    }
}

/** 折线：values 等距排布，按 max 缩放 */
private fun Path.polyline(values: List<Float>, max: Float, width: Float, height: Float) {
    // Points are spaced evenly from the left to the right edge; a single point sits at x = 0. y is
    // measured up from the bottom because canvas y grows downward, and values above max are
    // clamped to the top edge. For example, three values over a width of 300 give x = 0, 150 and
    // 300.
    values.forEachIndexed { i, v ->
        val x = if (values.size > 1) i * width / (values.size - 1) else 0f
        val y = height - (v / max).coerceAtMost(1f) * height
        // The first point opens the path with moveTo, and each later point adds a segment.
        if (i == 0) moveTo(x, y) else lineTo(x, y)
    }
}

/** 精力曲线（24 小时分布） */
@Composable
fun EnergyCurveCard(data: List<HourlyDataPoint>) {
    AnalyticsCard("精力曲线") {
        // The peak is the hour with the most minutes. It is null only when the list is empty.
        val peak = data.maxByOrNull { it.minutes }
        // The curve is drawn only when the busiest hour has more than zero minutes.
        if (peak == null || peak.minutes <= 0f) EmptyHint("暂无记录")
        else {
            Text("高峰 ${peak.hour}:00 · ${peak.minutes.toInt()} 分钟", fontSize = 13.sp, color = SubInk)
            Canvas(Modifier.fillMaxWidth().height(100.dp)) {
                // Scaling by the peak's minutes makes the peak hour touch the top of the canvas.
                val path = Path().apply { polyline(data.map { it.minutes }, peak.minutes, size.width, size.height) }
                drawPath(path, Color(0xFFF59E0B), style = Stroke(2.dp.toPx()))
            }
            // Five equally weighted labels are spread across the width under the curve.
            Row { listOf("0时", "6时", "12时", "18时", "23时").forEach { Text(it, fontSize = 10.sp, color = SubInk, modifier = Modifier.weight(1f)) } }
        }
    }
}

/** 评分趋势 */
@Composable
fun RatingTrendCard(data: List<RatingDataPoint>) {
    AnalyticsCard("评分趋势") {
        // There is no else branch, but forEach over an empty list draws nothing, so only the hint
        // appears.
        if (data.isEmpty()) EmptyHint("暂无评分")
        data.forEach { point ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The fixed 64dp label width lines up the start of every bar.
                Text(point.label, fontSize = 13.sp, modifier = Modifier.width(64.dp))
                Box(Modifier.weight(1f).height(8.dp).background(Color(0xFFEEEEEE), RoundedCornerShape(4.dp))) {
                    // The fill fraction is the average rating over 5, clamped to 0..1. For
                    // example, 4.0 fills 80% of the grey track.
                    Box(Modifier.fillMaxWidth((point.avgRating / 5f).coerceIn(0f, 1f)).height(8.dp).background(Color(0xFFF59E0B), RoundedCornerShape(4.dp)))
                }
                Text(" ${String.format(Locale.US, "%.1f", point.avgRating)} 分 · ${point.count} 条", fontSize = 12.sp, color = SubInk)
            }
        }
    }
}

/** 时间空档（30 分钟以上） */
@Composable
fun GapAnalysisContent(timeGaps: List<TimeGapItem>) {
    AnalyticsCard("时间空档") {
        // Only the first five gaps of the list are shown.
        if (timeGaps.isEmpty()) EmptyHint("暂无 30 分钟以上的空档")
        timeGaps.take(5).forEach { gap ->
            Row {
                Text("${gap.date} ${gap.startStr} - ${gap.endStr}", fontSize = 13.sp, modifier = Modifier.weight(1f))
                Text("${gap.durationMinutes} 分钟", fontSize = 13.sp, color = SubInk)
            }
        }
    }
}

/** 待办完成情况 */
@Composable
fun TodoStatsContent(stats: TodoAnalyticsStats?, trend: List<TodoTrendPoint>, period: String) {
    AnalyticsCard("待办完成情况") {
        // A null stats object and a zero total both fall back to the hint, so the trend is not
        // drawn in either case.
        if (stats == null || stats.totalTodos == 0) EmptyHint("这段时间没有待办")
        else {
            Text("完成率 ${String.format(Locale.US, "%.0f", stats.completionRate)}% · 共 ${stats.totalTodos} 项", fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Text(
                "已完成 ${stats.completedTodos} · 进行中 ${stats.inProgressTodos} · 待开始 ${stats.pendingTodos} · 已取消 ${stats.cancelledTodos}",
                fontSize = 13.sp, color = SubInk
            )
            // The accuracy line is left out when timeAccuracy is zero or less.
            if (stats.timeAccuracy > 0) Text("预估准确度 ${stats.timeAccuracy}%", fontSize = 13.sp, color = SubInk)
            // Completed counts go through BarRow as floats, so their labels use hoursText. For
            // example, 3 completed shows "3.0".
            if (trend.isNotEmpty()) BarRow(trend.map { it.label to it.completed.toFloat() }, Color(0xFF10B981))
        }
    }
}

/** 标签分析：选择标签，查看每日时长与时段分布 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TagAnalysisContent(
    availableTags: List<String>,
    selectedTags: List<String>,
    tagDailyData: List<TagDailyDataPoint>,
    tagHourlyData: Map<String, FloatArray>,
    selectedPeriod: String,
    onTagSelected: (String) -> Unit
) {
    AnalyticsCard("标签分析") {
        // Only the hint text differs between the two cases. The chip row below still renders and
        // is simply empty when there are no tags.
        if (availableTags.isEmpty()) EmptyHint("暂无可分析的标签")
        else EmptyHint("选择最多 6 个标签对比")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // A chip is marked selected when its tag is in selectedTags. Clicks go through
            // TagToggleClick with that tag.
            availableTags.forEach { tag ->
                FilterChip(selected = tag in selectedTags, onClick = TagToggleClick(onTagSelected, tag), label = { Text(tag) })
            }
        }
        if (selectedTags.isNotEmpty()) {
            // The colour index matches the index used for that tag's polyline below. A seventh or
            // later selection falls back to grey. Each tag's total adds its hours over all days,
            // counting days without the tag as 0.
            selectedTags.forEachIndexed { idx, tag ->
                val total = tagDailyData.sumOf { (it.hoursPerTag[tag] ?: 0f).toDouble() }.toFloat()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(10.dp).background(analysisTagColors.getOrElse(idx) { Color.Gray }, RoundedCornerShape(3.dp)))
                    Text(" $tag ${hoursText(total)} 小时", fontSize = 13.sp)
                }
            }
            // The daily chart is skipped for single-day periods, where there would be only one
            // point per tag.
            if (selectedPeriod != "today" && selectedPeriod != "yesterday") {
                Text("每日时长", fontSize = 13.sp, color = SubInk)
                // The scale comes from every tag present in hoursPerTag, not only the selected
                // ones. All lines therefore share one scale, and a selected line reaches the top
                // only if it holds the overall maximum.
                val dailyMax = tagDailyData.flatMap { it.hoursPerTag.values }.maxOrNull()?.takeIf { it > 0f } ?: 1f
                Canvas(Modifier.fillMaxWidth().height(100.dp)) {
                    // Draws one polyline per selected tag in the same order and colour as the
                    // legend above.
                    selectedTags.forEachIndexed { idx, tag ->
                        val path = Path().apply { polyline(tagDailyData.map { it.hoursPerTag[tag] ?: 0f }, dailyMax, size.width, size.height) }
                        drawPath(path, analysisTagColors.getOrElse(idx) { Color.Gray }, style = Stroke(2.dp.toPx()))
                    }
                }
            }
            Text("时段分布", fontSize = 13.sp, color = SubInk)
            // One maximum is taken across all hourly arrays, so every tag is drawn on the same
            // scale. It falls back to 1 when the map is empty or all zero.
            val hourlyMax = tagHourlyData.values.maxOfOrNull { it.maxOrNull() ?: 0f }?.takeIf { it > 0f } ?: 1f
            Canvas(Modifier.fillMaxWidth().height(100.dp), onDraw = TagHourlyDrawer(selectedTags, tagHourlyData, hourlyMax))
        }
    }
}

/** 日期选择行 */
@Composable
fun DateSelector(selectedDate: Date, onClick: () -> Unit) {
    // Order of modifiers matters: the outer padding stays outside the white box, and the clickable
    // area and the inner padding sit inside it.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            .background(Color.White, RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Outlined.CalendarMonth, contentDescription = null, tint = Primary)
        Spacer(Modifier.width(8.dp))
        // Formats as year-month-day with Chinese unit characters. A fresh formatter is created on
        // each composition and uses the device's default time zone.
        Text(SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(selectedDate), fontSize = 15.sp)
    }
}

/** 查看更多数据 */
@Composable
fun ViewMoreDataCard() {
    // The hint text itself is the clickable element, wired to ViewMoreDataCardNoOp.
    AnalyticsCard("更多数据") {
        Text(
            "周报、月报与多格式导出请在网页版查看",
            fontSize = 13.sp, color = SubInk,
            modifier = Modifier.clickable(onClick = ViewMoreDataCardNoOp)
        )
    }
}
