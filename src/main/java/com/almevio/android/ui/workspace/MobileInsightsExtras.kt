package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.ui.me.MobileOverview
import java.util.Locale
import java.util.TimeZone


/** Insights period set, VIP-only periods and the locally computed todo summary. */
object MobileInsightsExtras {
    // 今天/本周/本月 first-class, the rest behind 更多.
    val primary = listOf("today" to "今天", "week" to "本周", "month" to "本月")
    val more = listOf(
        "yesterday" to "昨天", "lastWeek" to "上周", "lastMonth" to "上月",
        "quarter" to "本季", "lastQuarter" to "上季", "year" to "今年", "lastYear" to "去年",
    )
    val vip = setOf("quarter", "lastQuarter", "year", "lastYear")

    /**
     * Searches primary, then more; an unknown key yields the 更多 label.
     */
    fun label(key: String): String =
        (primary + more).firstOrNull { it.first == key }?.second ?: "更多"

    fun quarterStart(today: String, back: Int = 0): String {
        val y = today.take(4).toInt()
        val m = today.substring(5, 7).toInt()
        // Counts quarters from year zero so that back can cross years: year 10, month 2, back 1
        // gives i=39, which is month 10 of year 9.
        val i = y * 4 + ((m - 1) / 3) - back
        val sm = (i % 4) * 3 + 1
        return String.format(Locale.US, "%04d-%02d-01", i / 4, sm)
    }

    /** Collapse a day map with more than 45 entries into YYYY-MM buckets. */
    fun trend(days: Map<String, Double>): Map<String, Double> =
        if (days.size <= 45) days
        else days.entries.groupingBy { it.key.take(7) }.fold(0.0) { acc, e -> acc + e.value }

    /**
     * A zero or negative total yields 0% instead of dividing.
     */
    fun pct(minutes: Double, total: Double): String =
        if (total <= 0) "0%" else MobileDonutLayout.precisePct(minutes / total * 100)

    /** Todo summary computed locally from the given todo records. */
    data class Priority(val total: Int, val done: Int) {
        // Rounded half up, so 1 done of 3 gives 33.
        val pct: Int get() = if (total > 0) Math.round(done * 100f / total) else 0
    }

    data class TodoSummary(
        val total: Int, val completed: Int, val inProgress: Int, val pending: Int, val rate: Int,
        val high: Priority, val mid: Priority, val low: Priority,
    )

    fun todoSummary(
        todos: List<Todo>,
        start: String,
        end: String,
        zone: TimeZone = TimeZone.getDefault(),
    ): TodoSummary {
        fun day(s: String?): String? = s?.let(MobileOverview::timestamp)?.let { MobileOverview.day(it, zone) }
        // A todo's day is its task date, else the day it was completed, else the day it was created.
        val rows = todos.filter { t ->
            if (t.safeStatus == TodoStatus.CANCELLED) return@filter false
            // Only the first ten characters of a task date count, and shorter values fall through
            // to the timestamps.
            val d = t.taskDate?.take(10)?.takeIf { it.length == 10 }
                ?: day(t.completedAt) ?: day(t.createdAt) ?: return@filter false
            // This is a plain string comparison, inclusive at both ends, which orders correctly
            // only for zero-padded YYYY-MM-DD days.
            d in start..end
        }
        val done = rows.filter { it.safeStatus == TodoStatus.COMPLETED }
        /**
         * Priority values outside 0 to 3 fall in no bucket, so the three bucket totals can sum to
         * less than total.
         */
        fun priority(range: IntRange) =
            rows.filter { MobileWorkspaceRules.priority(it) in range }.let { p ->
                Priority(p.size, p.count { it.safeStatus == TodoStatus.COMPLETED })
            }
        val completed = done.size
        val inProgress = rows.count { it.safeStatus == TodoStatus.IN_PROGRESS }
        /**
         * Pending is whatever is neither completed nor in progress; rate is rounded, so 2
         * completed of 3 gives 67.
         */
        return TodoSummary(
            total = rows.size,
            completed = completed,
            inProgress = inProgress,
            pending = (rows.size - completed - inProgress).coerceAtLeast(0),
            rate = if (rows.isNotEmpty()) Math.round(completed * 100f / rows.size) else 0,
            high = priority(0..0),
            mid = priority(1..2),
            low = priority(3..3),
        )
    }

    /** 是否有记录活动 */
    fun insightsHasActivity(summary: MobileInsightsSummary): Boolean = summary.count > 0

    @Composable
    fun topBarNavigation(onBack: () -> Unit) = MobileInsightsBackButton(onBack)

    @Composable
    fun topBarActions(model: MobileRangeViewModel, period: MobileInsightsPeriod, zone: TimeZone) =
        Row { MobileInsightsActions(model, period, zone) }

    @Composable
    fun ScopePills(selected: String, onPick: (String) -> Unit) = MobileInsightsPeriodBar(selected, onPick)

    /** 白色圆角卡片 */
    @Composable
    private fun InsCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
        Surface(
            modifier = modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = Color.White,
            shadowElevation = 1.5.dp,
            border = BorderStroke(0.5.dp, InsBorder),
        ) { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) { content() } }
    }

    /** 数据来源：记录条数、更新时间，读取失败时可重试 */
    @Composable
    fun DataSourceCard(state: MobileRangeState, summary: MobileInsightsSummary, updatedAt: String, onRetry: () -> Unit) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 2.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("基于 ${summary.count} 条记录", Modifier.weight(1f), color = InsSubInk, fontSize = 12.sp)
            if (state.loading) Text("更新中…", color = InsMuted, fontSize = 11.sp)
            else if (updatedAt.isNotBlank()) Text("$updatedAt 更新", color = InsMuted, fontSize = 11.sp)
        }
        state.error?.let { MobileErrorCard(it, onRetry) }
    }

    /** 概览指标：已记合计、记录数、活跃天数、日均、平均评分 */
    @Composable
    fun InsightsKpiCard(label: String, summary: MobileInsightsSummary, onAdvanced: () -> Unit) {
        InsCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${label}概览", Modifier.weight(1f), color = InsInk, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text("高级分析 ›", Modifier.clickable(onClick = onAdvanced), color = InsPrimary, fontSize = 12.sp)
            }
            Row {
                for ((value, name) in listOf(
                    MobileOverview.duration(summary.minutes) to "已记合计",
                    "${summary.count} 条" to "记录",
                    "${summary.activeDays} 天" to "活跃",
                    MobileOverview.duration(summary.average) to "日均",
                    (summary.rating?.let { String.format(Locale.US, "%.1f", it) } ?: "—") to "评分",
                )) {
                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(value, color = InsInk, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                        Text(name, color = InsMuted, fontSize = 11.sp)
                    }
                }
            }
        }
    }

    /** 一级标签时长条 */
    @Composable
    fun CategoryBarsCard(summary: MobileInsightsSummary, colors: Map<String, String>) {
        if (summary.categories.isEmpty()) return
        InsCard {
            summary.categories.forEachIndexed { i, category ->
                val color = libraryColor(
                    MobileRecordStatistics.resolveTagColor(category.name, colors, i, summary.categories.size))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(category.name, Modifier.width(72.dp), color = InsInk, fontSize = 13.sp, maxLines = 1)
                    Box(Modifier.weight(1f).height(8.dp).clip(RoundedCornerShape(999.dp)).background(InsDivider)) {
                        Box(Modifier.fillMaxHeight().fillMaxWidth((category.percent / 100f).coerceIn(0f, 1f)).background(color))
                    }
                    Text(" ${MobileOverview.duration(category.minutes)} · ${category.percent}%", color = InsSubInk, fontSize = 12.sp)
                }
            }
        }
    }

    /** 待办完成情况（本周期待办） */
    @Composable
    fun TaskMetricsCard(summary: MobileInsightsSummary) {
        summary.tasks?.let { MobileTodoCompletionCard(it) }
    }

    /** 会员周期提示与导出 */
    @Composable
    fun ActionsRow(
        state: MobileRangeState,
        gate: MutableState<String?>,
        onExport: () -> Unit,
        context: Context,
        onMembership: () -> Unit,
        period: MobileInsightsPeriod,
        summary: MobileInsightsSummary,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            gate.value?.let { text ->
                Surface(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).clickable(onClick = onMembership),
                    shape = RoundedCornerShape(14.dp),
                    color = Color(0xFFEEEDFC),
                    border = BorderStroke(0.5.dp, InsPrimary.copy(alpha = .22f)),
                ) { Text("$text · 了解会员 ›", Modifier.padding(12.dp), color = InsPrimary, fontSize = 13.sp) }
            }
            Text(
                "导出报表",
                Modifier.clip(RoundedCornerShape(999.dp)).clickable(enabled = state.loaded, onClick = onExport)
                    .background(InsDivider).padding(horizontal = 14.dp, vertical = 8.dp),
                color = InsSubInk, fontSize = 13.sp,
            )
        }
    }

    /** 进入高级分析 */
    @Composable
    fun AdvancedEntryCard(summary: MobileInsightsSummary, label: String, onAdvanced: () -> Unit) {
        InsCard(Modifier.clip(RoundedCornerShape(18.dp)).clickable(onClick = onAdvanced)) {
            Text("高级分析 ›", color = InsPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text("${label}的标签趋势、精力曲线、空档与 AI 报告", color = InsSubInk, fontSize = 12.sp)
        }
    }

    @Composable
    fun InsightsSection(title: String, content: @Composable () -> Unit) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, Modifier.padding(horizontal = 2.dp), color = InsInk, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            content()
        }
    }

    /** 数据充实度：记录天数、评分与标签覆盖 */
    @Composable
    fun FullnessGrid(summary: MobileInsightsSummary) {
        InsCard {
            Row {
                for ((value, name) in listOf(
                    "${summary.activeDays}/${summary.days.size}" to "有记录的天",
                    "${summary.rated}/${summary.count}" to "带评分",
                    "${summary.categories.size}" to "一级标签",
                )) {
                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(value, color = InsInk, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Text(name, color = InsMuted, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

/** 按当前周期重新读取 */
internal fun refresh(model: MobileRangeViewModel, period: MobileInsightsPeriod, zone: TimeZone) =
    model.load(period.start, period.end, true, zone)


/** 时间范围切换条：主区档位平铺，其余档位收进"更多"下拉菜单 */
@Composable
fun MobileInsightsPeriodBar(selected: String, onPick: (String) -> Unit) {
    // Open flag of the dropdown, kept across recompositions by `remember`. Tapping the last tab
    // sets it, and dismissing the menu or picking an item clears it.
    var menu by remember { mutableStateOf(false) }
    // 当前选中的是否为下拉菜单中的档位
    val moreActive = MobileInsightsExtras.more.any { it.first == selected }
    // The accent and muted colors are shared by the plain tabs and the more tab, so both show the
    // active state the same way.
    val primaryColor = Color(0xFF5B5BD6)
    val mutedColor = Color(0xFF6B7280)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color(0x12000000),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each primary pair becomes an equal-weight tab. A tab is active only when its key
            // equals `selected` exactly, so a key found in neither list leaves every tab
            // unhighlighted.
            for ((key, label) in MobileInsightsExtras.primary) {
                val active = selected == key
                // `clip` is applied before `clickable`, so the touch ripple stays inside the
                // rounded shape.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(11.dp))
                        .clickable { onPick(key) },
                    shape = RoundedCornerShape(11.dp),
                    color = if (active) Color.White else Color.Transparent,
                    shadowElevation = if (active) 1.5.dp else 0.dp,
                ) {
                    Text(
                        text = label,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        color = if (active) primaryColor else mutedColor,
                        fontSize = 13.sp,
                        fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // The `Box` anchors the `DropdownMenu` to this tab so the menu opens beside it. Weight
            // 1f gives it the same width as each primary tab; for example, three primary pairs
            // make four quarter-width slots.
            Box(modifier = Modifier.weight(1f)) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(11.dp))
                        .clickable { menu = true },
                    shape = RoundedCornerShape(11.dp),
                    color = if (moreActive) Color.White else Color.Transparent,
                    shadowElevation = if (moreActive) 1.5.dp else 0.dp,
                ) {
                    // When a more-list option is selected, the tab shows that option's label in
                    // place of the generic word, so the current period stays visible. The elvis
                    // falls back to the raw key if no label is found.
                    val moreLabel = if (moreActive) {
                        MobileInsightsExtras.more.firstOrNull { it.first == selected }?.second ?: selected
                    } else {
                        "更多"
                    }
                    Text(
                        text = "$moreLabel ▾",
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        color = if (moreActive) primaryColor else mutedColor,
                        fontSize = 13.sp,
                        fontWeight = if (moreActive) FontWeight.SemiBold else FontWeight.Normal,
                        textAlign = TextAlign.Center,
                    )
                }
                // `expanded` follows `menu`. Tapping outside triggers `onDismissRequest`, which
                // only closes the menu and leaves the selection unchanged.
                DropdownMenu(
                    expanded = menu,
                    onDismissRequest = { menu = false },
                    modifier = Modifier.background(Color.White),
                ) {
                    // Picking an item both closes the menu and reports its key upward. The item
                    // whose key equals `selected` gets the accent color, and the others keep the
                    // default text color.
                    for ((key, label) in MobileInsightsExtras.more) {
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = label,
                                    color = if (key == selected) primaryColor else Color.Unspecified,
                                )
                            },
                            onClick = {
                                menu = false
                                onPick(key)
                            },
                        )
                    }
                }
            }
        }
    }
}

/** 待办完成情况卡片：完成率、各状态数量、进度条与各优先级完成数 */
@Composable
fun MobileTodoCompletionCard(summary: MobileInsightsExtras.TodoSummary) {
    // This accent color is shared by the rate figure, the bar track tint and the bar fill.
    val primaryColor = Color(0xFF5B5BD6)

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "待办完成情况",
                modifier = Modifier.weight(1f),
                color = Color(0xFF111827),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // The header total comes straight from `summary.total`, so an empty summary shows 共 0
            // 件.
            Text(
                text = "共 " + summary.total + " 件",
                color = Color(0xFF9CA3AF),
                fontSize = 12.sp,
            )
        }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = Color.White,
            shadowElevation = 1.5.dp,
            border = BorderStroke(0.5.dp, Color(0xFFE5E7EB)),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = "完成率", color = Color(0xFF6B7280), fontSize = 12.sp)
                        // `rate` is shown exactly as given, with a percent sign appended. The card
                        // never derives it from `completed` and `total`.
                        Text(
                            text = "${summary.rate}%",
                            color = primaryColor,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                    // The status columns are built from (count, label, color) triples, so all
                    // three are laid out identically. Start padding keeps them apart to the right
                    // of the rate block, which takes the remaining width by weight.
                    for ((count, label, color) in listOf(
                        Triple(summary.completed, "已完成", Color(0xFF16A37F)),
                        Triple(summary.inProgress, "进行中", Color(0xFF3E7BEA)),
                        Triple(summary.pending, "待开始", Color(0xFF111827)),
                    )) {
                        Column(
                            modifier = Modifier.padding(start = 18.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = count.toString(),
                                color = color,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            Text(text = label, color = Color(0xFF9CA3AF), fontSize = 11.sp)
                        }
                    }
                }
                // 完成率进度条
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(999.dp))
                        .background(primaryColor.copy(alpha = 0.12f)),
                ) {
                    // The fill's width fraction is `rate` / 100, clamped to 0..1. For example, a
                    // rate of 45 fills 45% of the track. A value above 100 fills the whole track
                    // and a negative value leaves it empty, so the fill never spills out.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth((summary.rate / 100f).coerceIn(0f, 1f))
                            .clip(RoundedCornerShape(999.dp))
                            .background(primaryColor),
                    )
                }
                if (summary.total > 0) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // These triples are ordered (label, priority, color), unlike the status
                        // triples above. Each priority supplies `done` and `total`, shown as
                        // done/total, e.g. 2/5.
                        for ((label, priority, color) in listOf(
                            Triple("高优", summary.high, Color(0xFFE5484D)),
                            Triple("中优", summary.mid, Color(0xFFE8A33A)),
                            Triple("低优", summary.low, Color(0xFF3E7BEA)),
                        )) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // A 7dp box clipped to a circle serves as the colored marker in
                                // front of each priority label.
                                Box(
                                    modifier = Modifier
                                        .size(7.dp)
                                        .clip(CircleShape)
                                        .background(color),
                                )
                                Text(
                                    text = " " + label + " " + priority.done + "/" + priority.total,
                                    color = Color(0xFF6B7280),
                                    fontSize = 12.sp,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
