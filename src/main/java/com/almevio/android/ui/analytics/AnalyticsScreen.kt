/*
 * The analytics screen (route native-analytics): period selector, time / activity tabs and the
 * cards of ui/analytics fed by AnalyticsViewModel, with the AI analysis sheet.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.almevio.android.viewmodel.AnalyticsViewModel
import java.util.Date

/** 数据分析页 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsScreenWithViewModel(onNavigateToVipSubscription: () -> Unit) {
    val context = LocalContext.current
    // The factory builds the view model with the application context. viewModel() returns the same
    // instance for this owner across recompositions.
    val viewModel: AnalyticsViewModel = viewModel(factory = viewModelFactory { initializer { AnalyticsViewModel(context.applicationContext) } })
    // uiState, aiReport and isGeneratingAI are read as plain values. The other flows stay as State
    // objects and are handed to the item helpers.
    val uiState = viewModel.uiState.collectAsState().value
    val selectedPeriod = viewModel.selectedPeriod.collectAsState()
    val isVipUser = viewModel.isVipUser.collectAsState()
    val keyMetrics = viewModel.keyMetrics.collectAsState()
    val tagStats = viewModel.tagStats.collectAsState()
    val trendData = viewModel.trendData.collectAsState()
    val ratingTrend = viewModel.ratingTrend.collectAsState()
    val timeGaps = viewModel.timeGaps.collectAsState()
    val availableAnalysisTags = viewModel.availableAnalysisTags.collectAsState()
    val selectedAnalysisTags = viewModel.selectedAnalysisTags.collectAsState()
    val tagDailyData = viewModel.tagDailyData.collectAsState()
    val tagHourlyData = viewModel.tagHourlyData.collectAsState()
    val activityHeatmapData = viewModel.activityHeatmapData.collectAsState()
    val hourlyData = viewModel.hourlyData.collectAsState()
    val todoStats = viewModel.todoStats.collectAsState()
    val todoTrendData = viewModel.todoTrendData.collectAsState()
    val aiReport = viewModel.aiReport.collectAsState().value
    val isGeneratingAI = viewModel.isGeneratingAI.collectAsState().value
    // Tab, date and dialog flags live in remember. They reset whenever the screen leaves
    // composition.
    val selectedTab = remember { mutableStateOf(AnalyticsTab.TIME_STATS) }
    val selectedDate = remember { mutableStateOf(Date()) }
    val showDatePicker = remember { mutableStateOf(false) }
    val showAISheet = remember { mutableStateOf(false) }
    val onTabSelected = SelectTabAction(selectedTab)
    // Only "today" and "yesterday" count as a single day. This flag switches the fifth summary
    // tile.
    val isSingleDay = selectedPeriod.value == "today" || selectedPeriod.value == "yesterday"
    // Keyed on Unit, so the initial load runs once when the screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadAnalyticsData() }
    // The top-bar AI action always opens the sheet, but starts generation only when there is no
    // report and none is running, so reopening the sheet shows the previous report.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("数据分析") },
                actions = {
                    TextButton(onClick = {
                        showAISheet.value = true
                        if (aiReport == null && !isGeneratingAI) viewModel.generateAIReport()
                    }) { Text("✨ AI 分析") }
                }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // The period selector item is built from the selected period, the member flag and the
            // view model.
            item { with(PeriodSelectorItem(onNavigateToVipSubscription, selectedPeriod, isVipUser, viewModel)) { invoke() } }
            item {
                // The tab index comes from the enum ordinal, so the order of AnalyticsTab entries
                // must match the order of the Tab calls below.
                TabRow(selectedTabIndex = selectedTab.value.ordinal) {
                    Tab(selectedTab.value == AnalyticsTab.TIME_STATS, SelectTimeStatsTabAction(onTabSelected), text = { Text("时间统计") })
                    Tab(selectedTab.value == AnalyticsTab.ACTIVITY_STATS, SelectActivityStatsTabAction(onTabSelected), text = { Text("活动统计") })
                }
            }
            // The progress bar is its own list item above the cards, and the cards keep rendering
            // while data loads.
            if (uiState.isLoading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            // The error row appears only while uiState.error is non-null. Its close button goes
            // through ClearErrorAction.
            uiState.error?.let { message ->
                item {
                    Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(message, color = Color(0xFFDC2626), modifier = Modifier.weight(1f))
                        TextButton(onClick = ClearErrorAction(viewModel)) { Text("关闭") }
                    }
                }
            }
            // The time tab and the activity tab each emit a different set of card items.
            if (selectedTab.value == AnalyticsTab.TIME_STATS) {
                item { with(TimeStatsDateSelectorItem(selectedDate.value, ShowDatePickerAction(showDatePicker))) { Content() } }
                item { SummaryCardsItem(keyMetrics, isSingleDay) }
                item { with(TagDonutChartItem(tagStats, keyMetrics)) { invoke() } }
                item { with(TagStatsTableItem(tagStats)) { invoke() } }
                item { with(DurationTrendItem(trendData, selectedPeriod)) { invoke() } }
                item { with(RatingTrendItem(ratingTrend)) { invoke() } }
                // Some item helpers return functions that are invoked directly with the item
                // scope.
                item { GapAnalysisItem(timeGaps)(this) }
                item { TagAnalysisItem(availableAnalysisTags, selectedAnalysisTags, tagDailyData, tagHourlyData, selectedPeriod, viewModel)(this) }
            } else {
                item { with(ActivityHeatmapItem(activityHeatmapData)) { invoke() } }
                item { with(EnergyCurveItem(hourlyData)) { invoke() } }
                item { with(TodoStatsItem(todoStats, todoTrendData, selectedPeriod)) { invoke() } }
                item(content = ViewMoreDataCardItemLambda.viewMoreDataCard)
            }
        }
    }
    // The existing comment covers the shift. For example, in a zone eight hours ahead of UTC,
    // eight hours are added to the stored time before it reaches the picker.
    if (showDatePicker.value) {
        // The picker reads its millis as a UTC date, so the local day is handed over as UTC.
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = selectedDate.value.time.let { it + java.util.TimeZone.getDefault().getOffset(it) })
        // Confirm stores the picker's millis only when a date is selected, so confirming with no
        // selection keeps the old date. The dialog closes either way.
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    pickerState.selectedDateMillis?.let { selectedDate.value = Date(it) }
                    showDatePicker.value = false
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { showDatePicker.value = false }) { Text("取消") } }
        ) { DatePicker(state = pickerState) }
    }
    // aiError and aiQuotaInfo are collected only while the sheet is shown.
    if (showAISheet.value) {
        AIAnalysisSheet(
            report = aiReport,
            isGenerating = isGeneratingAI,
            error = viewModel.aiError.collectAsState().value,
            quotaInfo = viewModel.aiQuotaInfo.collectAsState().value,
            onGenerate = { viewModel.generateAIReport() },
            onDismiss = { showAISheet.value = false }
        )
    }
}
