/*
 * Builds the data-analysis screen from a selected period key. The key and today's date in the
 * user's time zone produce a period. A view model loads that period's records, and the records are
 * summarized into a summary that feeds a LazyColumn of cards and a hand-drawn donut chart.
 * Membership-only period keys pass through an asynchronous membership check before they are
 * selected, and `gate` holds the refusal text. The donut draws in two passes: first it draws the
 * arcs and collects label anchors, then it lays out leader lines and text on each side. Small
 * helpers convert Compose colors for native `Paint` and format a peak-day string.
 */
package com.almevio.android.ui.workspace

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.utils.TokenManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.launch

internal val InsPrimary = Color(0xFF5B5BD6)
internal val InsInk = Color(0xFF111827)
internal val InsSubInk = Color(0xFF6B7280)
internal val InsMuted = Color(0xFF9CA3AF)
internal val InsDivider = Color(0xFFF1F5F9)
internal val InsBorder = Color(0xFFE5E7EB)

/** 「数据分析」页：按所选周期拉取记录，展示汇总、环形图与各类卡片。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobileInsightsScreen(onBack: () -> Unit, onAdvanced: () -> Unit, onRecord: () -> Unit, onMembership: () -> Unit = {}) {
    // The explicit key gives this screen its own `MobileRangeViewModel` instance in the current
    // store owner, separate from instances requested under other keys.
    val model: MobileRangeViewModel = viewModel(key = "basic-insights")
    val state by model.state.collectAsState()
    // Starts on "week". Plain `remember` keeps the choice across recompositions only, so a
    // configuration change resets it to "week".
    val selected = remember { mutableStateOf("week") }
    val context = LocalContext.current
    val zone = MobileRecordStatistics.zone(TokenManager(context).getUser())
    // The period is recomputed on every recomposition from the current time. When it stops being
    // equal to the previous value, for example after the day rolls over, the
    // `LaunchedEffect(period)` below restarts and reloads.
    val period = MobileInsightsRules.period(selected.value, MobileOverview.day(System.currentTimeMillis(), zone), zone)
    val user = TokenManager(context).getUser()
    // Tag name to color string. It is empty when there is no stored user, in which case colors
    // come only from the index-based fallback in `resolveTagColor`.
    val colors = user?.tagColors.orEmpty()
    val updatedAt = remember { mutableStateOf("") }
    // Keyed on both flags, so the timestamp is set each time a load finishes with data present.
    // Locale.US keeps the digits ASCII, and the user's zone keeps "HH:mm" consistent with the
    // period boundaries.
    LaunchedEffect(state.loaded, state.loading) {
        if (state.loaded && !state.loading) {
            updatedAt.value = SimpleDateFormat("HH:mm", Locale.US).apply { timeZone = zone }.format(Date())
        }
    }
    val exporting = remember { mutableStateOf(false) }
    if (exporting.value) MobileWebExportDialog("数据分析", "数据分析的周 / 月 / 年报表与多格式导出请在网页版使用，数据与 App 实时同步。") { exporting.value = false }
    val scope = rememberCoroutineScope()
    // A non-null value is the notice shown after a membership-only period was refused. Null means
    // no notice. It is passed to `ActionsRow`.
    val gate = remember { mutableStateOf<String?>(null) }
    // 会员周期需先确认会员状态，其余周期直接切换
    fun pick(key: String) {
        if (!MobileInsightsExtras.vip.contains(key)) {
            selected.value = key
            gate.value = null
            return
        }
        // The coroutine belongs to the composition's scope, so it is cancelled if the screen
        // leaves the composition before the membership read returns.
        scope.launch {
            val range = readMemberRange(context, TokenManager(context).getToken())
            when (range?.active) {
                true -> {
                    selected.value = key
                    gate.value = null
                }
                false -> gate.value = "本季、上季、今年、去年的长周期分析是会员功能"
                null -> gate.value = "会员状态正在更新，请稍后重试"
            }
        }
    }
    // 切周期即重新拉取
    LaunchedEffect(period) { model.load(period.start, period.end, true, zone) }
    // Remembered on records and period so summarization reruns only when either changes, not on
    // every recomposition.
    val summary = remember(state.records, state.todos, period) { MobileInsightsRules.summarize(state.records, period, zone).copy(tasks = MobileInsightsExtras.todoSummary(state.todos, period.start, period.end, zone)) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("数据分析") },
                navigationIcon = { MobileInsightsExtras.topBarNavigation(onBack) },
                actions = { MobileInsightsExtras.topBarActions(model, period, zone) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
        containerColor = Color.Transparent,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 14.dp, top = 2.dp, end = 14.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { MobileInsightsExtras.ScopePills(selected.value) { key -> pick(key) } }
            // The spinner shows only before the first successful load. During later reloads the
            // old cards stay visible instead.
            if (state.loading && !state.loaded) {
                item { Box(Modifier.fillMaxWidth().padding(vertical = 48.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp)) } }
            }
            // The retry action reloads exactly the current period with the same arguments as the
            // period effect.
            item { MobileInsightsExtras.DataSourceCard(state, summary, updatedAt.value) { model.load(period.start, period.end, true, zone) } }
            item { MobileInsightsExtras.InsightsKpiCard(period.label, summary, onAdvanced) }
            item { MobileInsightsDonut(summary, colors) }
            item { MobileInsightsExtras.CategoryBarsCard(summary, colors) }
            // The task card also appears with no recorded activity, as long as at least one task
            // exists.
            if (MobileInsightsExtras.insightsHasActivity(summary) || summary.totalTasks > 0) item { MobileInsightsExtras.TaskMetricsCard(summary) }
            item { MobileInsightsExtras.ActionsRow(state, gate, { exporting.value = true }, context, onMembership, period, summary) }
            if (MobileInsightsExtras.insightsHasActivity(summary)) item { MobileInsightsExtras.AdvancedEntryCard(summary, period.label, onAdvanced) }
            if (state.loaded && MobileInsightsExtras.insightsHasActivity(summary)) {
                item { MobileInsightsExtras.InsightsSection("数据充实度") { MobileInsightsExtras.FullnessGrid(summary) } }
            }
            // This is the exact complement of the task-card condition, restricted to a finished
            // load. So the empty state and the task card never appear together, and nothing shows
            // as empty while loading.
            if (!state.loading && state.loaded && !MobileInsightsExtras.insightsHasActivity(summary) && summary.totalTasks == 0) {
                item {
                    Box(Modifier.fillMaxWidth().padding(top = 46.dp), contentAlignment = Alignment.Center) {
                        WfEmptyState("在这个范围内暂无数据", "去记录页添加一条记录，这里将绘制周 / 月 / 年分析", "去记录", onRecord)
                    }
                }
            }
        }
    }
}

/** 一级标签环形图：自绘分段，前 6 个分段带左右两侧的引线标签；
 *  每侧标签按锚点 y 排序，在画布高度内（上下各留 22dp）等距排布，中心显示已记合计。 */
@Composable
internal fun MobileInsightsDonut(summary: MobileInsightsSummary, colors: Map<String, String>) {
    val density = LocalDensity.current
    // `toPx` already applies screen density, and the extra `fontScale` factor follows the system
    // text size. For example, density 3 and fontScale 1.3 give 11 × 3 × 1.3 = 42.9 px.
    val nameFontPx = with(density) { 11.dp.toPx() } * density.fontScale
    val pctFontPx = nameFontPx * 0.92f
    val total = remember(summary.minutes) { MobileOverview.duration(summary.minutes) }
    val coloredCount = summary.categories.size
    val subtitle = "$coloredCount 个一级标签"
    Box(
        modifier = Modifier.fillMaxWidth().height((230 * density.fontScale.coerceAtLeast(1f)).dp),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(
            modifier = Modifier.fillMaxSize().semantics {
                contentDescription = summary.categories.joinToString { it.name }
            },
        ) {
            val cx = size.width / 2
            val cy = size.height / 2
            // Radius is the smaller of 30% of the short side and 22% of the width, which leaves
            // horizontal room for labels. A 360×230 canvas gives min(69, 79.2) = 69.
            val ringRadius = minOf(size.minDimension * 0.30f, size.width * 0.22f)
            val ringWidth = 22.dp.toPx()
            // 第一遍：画环并收集各分段的标签锚点，引线与文字在第二遍画。
            val leaders = mutableListOf<DonutLabel>()
            // -90° is twelve o'clock, and each segment continues clockwise from where the previous
            // one ended.
            var startAngle = -90f
            summary.categories.forEachIndexed { i, category ->
                val sweep = if (summary.minutes > 0) (category.minutes / summary.minutes * 360).toFloat() else 0f
                // A string `parseColor` rejects draws in `libraryColor`'s fallback colour.
                val color = libraryColor(
                    MobileRecordStatistics.resolveTagColor(category.name, colors, i, summary.categories.size))
                drawArc(
                    color = color,
                    startAngle = startAngle,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = Offset(cx - ringRadius, cy - ringRadius),
                    size = Size(ringRadius * 2, ringRadius * 2),
                    style = Stroke(width = ringWidth),
                )
                // Only the first six categories get labels, and only if their segment is visible.
                // The anchor is the outer edge of the ring at the arc's midpoint. A segment
                // centered exactly at the top or bottom has `x == cx`, so it goes to the right
                // side.
                if (i < 6 && sweep > 0f) {
                    val mid = Math.toRadians((startAngle + sweep / 2).toDouble())
                    val anchor = Offset(
                        cx + cos(mid).toFloat() * (ringRadius + ringWidth / 2),
                        cy + sin(mid).toFloat() * (ringRadius + ringWidth / 2),
                    )
                    leaders.add(DonutLabel(category, anchor, anchor.x < cx))
                }
                startAngle += sweep
            }
            // 第二遍：每侧标签等距排布；引线先从锚点折到环外 8dp 的桥点，再水平拉到画布边。
            for (leftSide in listOf(true, false)) {
                // Sorting by anchor y before assigning evenly spaced slots keeps the leader lines
                // on one side from crossing.
                val side = leaders.filter { it.left == leftSide }.sortedBy { it.anchor.y }
                side.forEachIndexed { ii, label ->
                    val n = side.size
                    // One label sits at the vertical center. Otherwise labels span 22dp to height
                    // − 22dp evenly. At density 3 with a 690px height and three labels, the usable
                    // span is 558px, giving y = 66, 345, 624.
                    val y = if (n == 1) cy
                        else ii * (size.height - 44.dp.toPx()) / (n - 1) + 22.dp.toPx()
                    val termX = if (leftSide) 4.dp.toPx() else size.width - 4.dp.toPx()
                    // The bridge point sits 8dp outside the ring's outer edge. The first segment
                    // runs diagonally to the label's slot height, and the second runs horizontally
                    // to within 4dp of the canvas edge.
                    val bridgeX = cx + (if (leftSide) -1f else 1f) * (ringRadius + ringWidth / 2 + 8.dp.toPx())
                    drawLine(Color(0xFFCBD5E1), label.anchor, Offset(bridgeX, y), strokeWidth = 1.dp.toPx())
                    drawLine(Color(0xFFCBD5E1), Offset(bridgeX, y), Offset(termX, y), strokeWidth = 1.dp.toPx())
                    // Left labels are left-aligned at `termX` and right labels right-aligned, so
                    // text always grows inward from the edge.
                    val namePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = InsInk.toArgbCompat(); textSize = nameFontPx; isFakeBoldText = true
                        textAlign = if (leftSide) Paint.Align.LEFT else Paint.Align.RIGHT
                    }
                    val pctPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = InsSubInk.toArgbCompat(); textSize = pctFontPx
                        textAlign = if (leftSide) Paint.Align.LEFT else Paint.Align.RIGHT
                    }
                    // The name is cut to 5 characters with its baseline 4dp above the leader line.
                    // The percentage baseline sits one name-font height plus 2dp below the line.
                    drawContext.canvas.nativeCanvas.drawText(label.category.name.take(5), termX, y - 4.dp.toPx(), namePaint)
                    drawContext.canvas.nativeCanvas.drawText(
                        MobileInsightsExtras.pct(label.category.minutes, summary.minutes),
                        termX, y + nameFontPx + 2.dp.toPx(),
                        pctPaint,
                    )
                }
            }
        }
        // The Box centers this column over the canvas, placing the totals in the donut hole.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("已记合计", color = InsMuted, fontSize = 10.sp)
            Text(
                total,
                color = InsInk,
                fontSize = if (total.length > 7) 13.sp else 15.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Text(subtitle, color = InsMuted, fontSize = 10.sp)
        }
    }
}

/**
 * Holds a labelled category, its anchor on the ring's outer edge, and which side of the center it
 * falls on.
 */
private data class DonutLabel(val category: MobileInsightsCategory, val anchor: Offset, val left: Boolean)

/**
 * Compose color channels are floats from 0 to 1. Scaling by 255 and truncating yields the 0–255
 * channels `android.graphics.Color.argb` expects, for example 0.5 becomes 127.
 */
private fun Color.toArgbCompat(): Int {
    val a = (alpha * 255).toInt()
    val r = (red * 255).toInt()
    val g = (green * 255).toInt()
    val b = (blue * 255).toInt()
    return android.graphics.Color.argb(a, r, g, b)
}

/** 把 yyyy-MM-dd 格式化为「M月d日 周X」，解析失败时原样返回。 */
internal fun formatPeakDay(isoDate: String): String {
    return try {
        // `parse` and `Calendar.getInstance` both use the device's default time zone, so the
        // parsed midnight maps back to the same calendar day.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDate) ?: return isoDate
        val cal = Calendar.getInstance().apply { time = date }
        val monthDay = "${cal[Calendar.MONTH] + 1}月${cal[Calendar.DAY_OF_MONTH]}日"
        val weekdays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        // `DAY_OF_WEEK` runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array starting at "周日". The coercion keeps the index within bounds.
        val weekday = weekdays[(cal[Calendar.DAY_OF_WEEK] - 1).coerceIn(0, 6)]
        "$monthDay $weekday"
    } catch (e: Exception) { isoDate }
}
