package com.almevio.android.viewmodel

import android.content.Context
import android.util.Log
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.HourlyDataPoint
import com.almevio.android.data.model.RatingDataPoint
import com.almevio.android.data.model.TagDailyDataPoint
import com.almevio.android.data.model.TagStatUI
import com.almevio.android.data.model.TimeGapItem
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.TodayOverview
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoAnalyticsStats
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.data.model.TodoTrendPoint
import com.almevio.android.data.model.TrendItemUI
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.network.AnalyticsAIReportRequest
import com.almevio.android.network.ApiService
import com.almevio.android.network.QuotaInfo
import com.almevio.android.network.RecordQueryWindow
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.workspace.MobileRecordStatistics
import com.almevio.android.utils.TokenManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 数据分析 ViewModel
 */
class AnalyticsViewModel(
    context: Context
) : ViewModel() {

    /**
     * Both repositories and the token manager are built from the Context passed to the
     * constructor, so any caller creating this ViewModel has to supply one.
     */
    private val recordRepository = RecordRepository(context)
    private val todoRepository = TodoRepository(context)
    private val tokenManager = TokenManager(context)
    /**
     * The API service is created when the ViewModel is constructed. A creation failure is logged
     * and then rethrown, so construction itself fails rather than leaving a null service.
     */
    private val apiService: ApiService = run {
        Log.d("RetrofitClient", "createService called for ApiService")
        try {
            val service = RetrofitClient.getRetrofit(context).create(ApiService::class.java)
            Log.d("RetrofitClient", "Service ApiService created successfully")
            service
        } catch (e: Exception) {
            Log.e("RetrofitClient", "Error creating service ApiService", e)
            throw e
        }
    }

    // UI State
    private val _uiState = MutableStateFlow(AnalyticsUiState())
    /**
     * Holds only the loading flag and the error message. Only loadAnalyticsData and clearError
     * write to it.
     */
    val uiState: StateFlow<AnalyticsUiState> = _uiState.asStateFlow()

    // Selected period
    private val _selectedPeriod = MutableStateFlow("today")
    /**
     * Period keys understood by getPeriodDateRange are today, yesterday, week, lastWeek, month,
     * lastMonth, quarter, lastQuarter, year and lastYear. Any other key falls back to today's
     * range.
     */
    val selectedPeriod: StateFlow<String> = _selectedPeriod.asStateFlow()

    // Today overview
    private val _todayOverview = MutableStateFlow<TodayOverview?>(null)
    /**
     * Non-null only after a load for today or yesterday. Other periods reset it to null.
     */
    val todayOverview: StateFlow<TodayOverview?> = _todayOverview.asStateFlow()

    // Key metrics
    private val _keyMetrics = MutableStateFlow(KeyMetrics())
    /**
     * Replaced as a whole by calculateStatistics on every successful load. It starts as a default
     * KeyMetrics until the first load finishes.
     */
    val keyMetrics: StateFlow<KeyMetrics> = _keyMetrics.asStateFlow()

    // Tag statistics
    private val _tagStats = MutableStateFlow<List<TagStatUI>>(emptyList())
    /**
     * At most 20 entries, ordered by total duration with the largest first, each carrying a
     * resolved ARGB color.
     */
    val tagStats: StateFlow<List<TagStatUI>> = _tagStats.asStateFlow()

    // Trend data
    private val _trendData = MutableStateFlow<List<TrendItemUI>>(emptyList())
    /**
     * Its shape depends on the period: one point per day for weeks, per week of the month for
     * months, and per month for quarters and years. It is empty for today and yesterday.
     */
    val trendData: StateFlow<List<TrendItemUI>> = _trendData.asStateFlow()

    // Activity heatmap data
    private val _activityHeatmapData = MutableStateFlow<List<TrendItemUI>>(emptyList())
    /**
     * One entry per calendar day of the period, including days with no records. It is empty for
     * today and yesterday.
     */
    val activityHeatmapData: StateFlow<List<TrendItemUI>> = _activityHeatmapData.asStateFlow()

    // Hourly distribution
    private val _hourlyData = MutableStateFlow<List<HourlyDataPoint>>(emptyList())
    /**
     * One point per index returned by MobileRecordStatistics.hours, with the duration converted
     * from milliseconds to minutes.
     */
    val hourlyData: StateFlow<List<HourlyDataPoint>> = _hourlyData.asStateFlow()

    // Rating trend
    private val _ratingTrend = MutableStateFlow<List<RatingDataPoint>>(emptyList())
    /**
     * Average rating per time bucket. Only ratings above zero are counted, and the list is empty
     * when nothing in the period is rated.
     */
    val ratingTrend: StateFlow<List<RatingDataPoint>> = _ratingTrend.asStateFlow()

    // Todo statistics
    private val _todoStats = MutableStateFlow<TodoAnalyticsStats?>(null)
    val todoStats: StateFlow<TodoAnalyticsStats?> = _todoStats.asStateFlow()

    // Todo completion trend
    private val _todoTrendData = MutableStateFlow<List<TodoTrendPoint>>(emptyList())
    val todoTrendData: StateFlow<List<TodoTrendPoint>> = _todoTrendData.asStateFlow()

    // Time gaps (computed after records load)
    private val _timeGaps = MutableStateFlow<List<TimeGapItem>>(emptyList())
    /**
     * Idle gaps of at least 30 minutes between consecutive records on the same day. All days are
     * merged into one list, longest gap first.
     */
    val timeGaps: StateFlow<List<TimeGapItem>> = _timeGaps.asStateFlow()

    // Available analysis tags (tags that exist in current period records)
    private val _availableAnalysisTags = MutableStateFlow<List<String>>(emptyList())
    /**
     * Parent-tag names, meaning the part before the first slash, found in the current period. They
     * are ordered by record count, highest first.
     */
    val availableAnalysisTags: StateFlow<List<String>> = _availableAnalysisTags.asStateFlow()

    // Tags selected for analysis (kept across period changes while still available)
    private val _selectedAnalysisTags = MutableStateFlow<List<String>>(emptyList())
    /**
     * At most six tags, enforced by toggleAnalysisTag. After each load, any tag no longer in
     * availableAnalysisTags is dropped.
     */
    val selectedAnalysisTags: StateFlow<List<String>> = _selectedAnalysisTags.asStateFlow()

    // Per-day data for selected tags
    private val _tagDailyData = MutableStateFlow<List<TagDailyDataPoint>>(emptyList())
    /**
     * One point per calendar day of the selected period. Each point holds hours per selected tag
     * and a tick label that is blank on days that are not labelled.
     */
    val tagDailyData: StateFlow<List<TagDailyDataPoint>> = _tagDailyData.asStateFlow()

    // Per-hour minutes for selected tags
    private val _tagHourlyData = MutableStateFlow<Map<String, FloatArray>>(emptyMap())
    /**
     * Keyed by selected tag. Each array holds minutes per hour index for records whose parent tag
     * equals that key.
     */
    val tagHourlyData: StateFlow<Map<String, FloatArray>> = _tagHourlyData.asStateFlow()

    // AI report
    private val _aiReport = MutableStateFlow<String?>(null)
    /**
     * The report text from the last successful generateAIReport call. It is null while a request
     * runs or after clearAIReport.
     */
    val aiReport: StateFlow<String?> = _aiReport.asStateFlow()

    private val _isGeneratingAI = MutableStateFlow(false)
    /**
     * True from the start of generateAIReport until its finally block runs, whether the call
     * succeeds or fails.
     */
    val isGeneratingAI: StateFlow<Boolean> = _isGeneratingAI.asStateFlow()

    private val _aiError = MutableStateFlow<String?>(null)
    /**
     * Set when the request fails, when the HTTP status is not successful, or when the body carries
     * no data.
     */
    val aiError: StateFlow<String?> = _aiError.asStateFlow()

    private val _aiQuotaInfo = MutableStateFlow<QuotaInfo?>(null)
    /**
     * Quota details returned with the last successful report. clearAIReport does not reset it.
     */
    val aiQuotaInfo: StateFlow<QuotaInfo?> = _aiQuotaInfo.asStateFlow()

    // Cache for recomputing tag daily/hourly data without re-fetching
    private var _cachedRecords: List<TimeRecord> = emptyList()

    // VIP status
    private val _isVipUser = MutableStateFlow(false)
    /**
     * Read once from the cached user in init and not refreshed afterwards.
     */
    val isVipUser: StateFlow<Boolean> = _isVipUser.asStateFlow()

    // 默认颜色（tagColors 配置不存在时循环使用）
    private val fallbackTagColors = listOf(
        Color(0xFF667EEA),  // #667eea 靛蓝
        Color(0xFF10B981),  // #10b981 绿
        Color(0xFFF59E0B),  // #f59e0b 琥珀
        Color(0xFFEC4899),  // #ec4899 粉
        Color(0xFF8B5CF6),  // #8b5cf6 紫
        Color(0xFF06B6D4),  // #06b6d4 青
        Color(0xFFEF4444),  // #ef4444 红
        Color(0xFF3B82F6),  // #3b82f6 蓝
        Color(0xFF84CC16),  // #84cc16 黄绿
        Color(0xFFF97316)   // #f97316 橙
    )
    /**
     * Hex color strings keyed by tag name. They are refreshed at init and at the start of every
     * analytics load. An entry that Color.parseColor rejects falls back to the palette color for
     * that rank.
     */
    private var userTagColors: Map<String, String> = emptyMap()

    init {
        val cachedUser = tokenManager.getUser()
        _isVipUser.value = cachedUser?.getActualVIPStatus() ?: false
        userTagColors = cachedUser?.tagColors ?: emptyMap()
        viewModelScope.launch {
            loadTodoStats("today")
        }
    }

    /**
     * 获取当前日期显示
     */
    fun getCurrentDateDisplay(): String {
        // Calendar months are zero-based, which is why one is added. The date is taken in the
        // statistics zone, so it can differ from the device's local date near midnight.
        val cal = Calendar.getInstance(getStatsZone())
        return "${cal.get(Calendar.YEAR)}年${cal.get(Calendar.MONTH) + 1}月${cal.get(Calendar.DAY_OF_MONTH)}日"
    }

    /**
     * Looked up again on every call, so a zone change on the stored user takes effect at the next
     * computation without recreating the ViewModel.
     */
    private fun getStatsZone(): TimeZone = MobileRecordStatistics.zone(tokenManager.getUser())

    /**
     * Returns today's day string in the statistics zone for the current instant.
     */
    fun getTodayDate(): String = MobileOverview.day(System.currentTimeMillis(), getStatsZone())

    /**
     * 更新选中的时间周期
     */
    fun updateSelectedPeriod(period: String) {
        // The period is stored before loading starts because loadAnalyticsData's default argument,
        // computeTagDailyData and generateAIReport all read _selectedPeriod.value.
        _selectedPeriod.value = period
        loadAnalyticsData(period)
        // 周期切换时刷新待办完成情况
        viewModelScope.launch { loadTodoStats(period) }
    }

    /**
     * 加载分析数据
     */
    private var analyticsRevision = 0
    /**
     * Handle to the running load, so that a new call can cancel it before starting another.
     */
    private var analyticsJob: Job? = null

    /**
     * Every call bumps the revision and cancels the previous job. A result is applied only if both
     * the revision and the login token are still the ones captured here. Call it again after the
     * user or period changes.
     */
    fun loadAnalyticsData(period: String = _selectedPeriod.value) {
        // Capturing the token lets a load that started before a logout or account switch discard
        // its result instead of showing another account's data.
        val owner = tokenManager.getToken()
        // The revision check is what stops a slower earlier load from overwriting a newer one.
        // Cancellation alone is not enough, because the previous job may already be past its last
        // suspension point.
        val revision = ++analyticsRevision
        analyticsJob?.cancel()
        analyticsJob = viewModelScope.launch {
            try {
                // Tag colors are reloaded on each run so that edits to the user's color settings
                // appear on the next refresh.
                userTagColors = tokenManager.getUser()?.tagColors ?: emptyMap()
                _uiState.value = _uiState.value.copy(isLoading = true, error = null)

                val (startDateStr, endDateStr) = getPeriodDateRange(period)

                // Turns the local day strings into the backend query window for the statistics
                // zone. calculateStatistics still filters the fetched records with
                // MobileRecordStatistics.select, so the window only bounds the fetch.
                val (backendStart, backendEnd) =
                    RecordQueryWindow.resolve(startDateStr, endDateStr, getStatsZone(), false)
                val allRecords = mutableListOf<TimeRecord>()
                var currentPage = 1
                var hasMore = true

                // Fetches pages of 100 records until a short page arrives or the reported total is
                // reached. The loop is capped at 1000 pages, which is 100,000 records.
                do {
                    val recordsResult = recordRepository.getRecords(
                        backendStart,
                        backendEnd,
                        100,
                        currentPage
                    )
                    // Checked right after each network await, so a superseded load stops before it
                    // adds another page or writes any state.
                    if (!isCurrentRequest(owner, revision)) return@launch
                    // A failed page is thrown here and handled in the catch below, so partial
                    // results are never shown.
                    val pageResponse = recordsResult.getOrThrow()
                    if (pageResponse.records.isNotEmpty()) {
                        allRecords.addAll(pageResponse.records)
                    }
                    // For example, with a total of 250 the pages hold 100, 100 and 50 records, and
                    // the loop stops after the third because that page is short. A total of 0 is
                    // treated as unknown, and fetching then continues until a short page arrives.
                    hasMore = pageResponse.records.size >= 100 &&
                        (pageResponse.total == 0 || allRecords.size < pageResponse.total)
                    currentPage++
                } while (hasMore && currentPage <= 1000)
                if (!isCurrentRequest(owner, revision)) return@launch
                // If the page cap stopped the loop while more records remained, this throws
                // IllegalStateException. The catch turns it into the displayed error instead of
                // computing statistics from incomplete data.
                check(!hasMore) { "记录尚未完整读取，请缩小统计范围后重试" }

                calculateStatistics(allRecords, period)

                _uiState.value = _uiState.value.copy(isLoading = false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failure from a superseded or logged-out load is dropped so it cannot replace
                // the newer load's state.
                if (!isCurrentRequest(owner, revision)) return@launch
                Log.e("AnalyticsViewModel", "Error loading analytics data", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "加载数据失败: ${e.message}"
                )
            }
        }
    }

    /**
     * Both conditions must hold: the same login token as when the load began, and no newer load
     * started since.
     */
    private fun isCurrentRequest(owner: String?, revision: Int): Boolean =
        owner == tokenManager.getToken() && revision == analyticsRevision

    /**
     * 计算统计数据
     */
    private fun calculateStatistics(records: List<TimeRecord>, period: String) {
        // Everything below works on filteredRecords, the records inside the period's day range in
        // the statistics zone. The order matters at the end, because _cachedRecords and the tag
        // selection must be updated before generateTagAnalysis runs.
        val (periodStart, periodEnd) = getPeriodDateRange(period)
        val filteredRecords = MobileRecordStatistics.select(
            records, periodStart, periodEnd, getStatsZone()
        )

        // 计算总时长（小时）
        val totalDurationHours = (
            filteredRecords.sumOf { MobileRecordStatistics.elapsedMillis(it) } / 60000.0 / 60.0
        ).toFloat()

        // 计算记录数
        val totalRecords = filteredRecords.size

        // 计算活跃天数（按用户时区的统计日聚合）
        val statsZone = getStatsZone()
        // Active days count distinct start dates in the statistics zone, so a record that crosses
        // midnight counts only toward its start day. The daily average is total hours divided by
        // that count, and 0 when there are no dated records.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateFormat.timeZone = statsZone
        val uniqueDates = filteredRecords.mapNotNull {
            it.startTime?.let { start ->
                parseISODate(start)?.let { date ->
                    dateFormat.format(date)
                }
            }
        }.distinct().size

        // 计算平均时长
        val avgDailyHours = if (uniqueDates > 0) totalDurationHours / uniqueDates else 0f

        // 计算主要标签
        val topTag = MobileRecordStatistics.totals(filteredRecords).maxByOrNull { it.value }?.key ?: "-"

        // 计算时间跨度（按小时统计）
        val hourRanges = IntArray(24) { 0 }
        // This histogram counts record starts per hour, not duration. Each record adds one to the
        // hour in which it began.
        filteredRecords.forEach { record ->
            record.startTime?.let { startTime ->
                parseISODate(startTime)?.let { date ->
                    val cal = Calendar.getInstance(getStatsZone())
                    cal.time = date
                    hourRanges[cal.get(Calendar.HOUR_OF_DAY)]++
                }
            }
        }
        // timeRange is the earliest hour with the most starts, or -1 when there are no records.
        // For example, if three records start at 9 and three at 14, the result is 9.
        val maxCount = hourRanges.max()
        val timeRange = if (filteredRecords.isNotEmpty() && maxCount > 0) {
            val maxHour = hourRanges.indexOfFirst { it == maxCount }
            maxHour
        } else {
            -1
        }

        // 计算平均评分
        val ratedRecords = filteredRecords.filter { (it.rating ?: 0) > 0 }
        // Ratings of zero or null are treated as unrated and left out of both the average and
        // ratedCount.
        val avgRating = if (ratedRecords.isEmpty()) 0f else ratedRecords.mapNotNull { it.rating }.average().toFloat()
        val ratedCount = ratedRecords.size

        // 计算效率评分
        val efficiencyScore = if (totalDurationHours > 0) {
            ((totalDurationHours / 24f) * 100).coerceAtMost(100f)
        } else {
            // The efficiency score is recorded hours as a share of one 24-hour day, capped at 100,
            // whatever the length of the period. Six hours gives 25 and thirty hours gives 100.
            0f
        }

        // 更新 KeyMetrics
        _keyMetrics.value = KeyMetrics(
            totalHours = totalDurationHours,
            totalRecords = totalRecords,
            avgDailyHours = avgDailyHours,
            activeDays = uniqueDates,
            mainTag = topTag,
            peakHour = timeRange,
            avgRating = avgRating,
            ratedCount = ratedCount,
            coverageRate = efficiencyScore
        )

        // 计算今日概览
        if (period == "today" || period == "yesterday") {
            // The overview date and the totals both come from the selected period.
            _todayOverview.value = TodayOverview(
                date = periodStart.split("-").let { "${it[0]}年${it[1].toInt()}月${it[2].toInt()}日" },
                totalDuration = totalDurationHours,
                totalRecords = totalRecords,
                efficiencyScore = efficiencyScore,
                mostActiveTag = topTag
            )
        } else {
            // Cleared for multi-day periods so the screen does not keep showing a stale daily
            // overview.
            _todayOverview.value = null
        }

        // 计算标签统计
        calculateTagStatistics(filteredRecords, totalDurationHours)

        // 计算趋势数据
        calculateTrendData(filteredRecords, period)

        // 计算 24 小时分布
        _hourlyData.value = calculateHourlyDistribution(filteredRecords)

        // 计算评分趋势
        _ratingTrend.value = calculateRatingTrend(filteredRecords, period)

        // 标签分析
        _cachedRecords = filteredRecords
        // Gaps use the same filtered records, and are computed after _cachedRecords is set to this
        // period's list.
        computeGaps(filteredRecords)

        // 可用标签：按父标签聚合计数，降序排列
        val tagGroupCounts = mutableMapOf<String, Int>()
        // Counts records per parent tag. For example, "Work/Meeting" and "Work" both count toward
        // "Work".
        filteredRecords.forEach { record ->
            val primary = MobileRecordStatistics.primary(record)
            val groupName = if (primary.contains("/")) primary.split("/").first() else primary
            tagGroupCounts[groupName] = (tagGroupCounts[groupName] ?: 0) + 1
        }
        // Entries with equal counts keep their insertion order, because sortedByDescending is
        // stable.
        val availableTags = tagGroupCounts.entries
            .sortedByDescending { it.value }
            .map { it.key }
        // Must be published before the selection is filtered, because the filter tests membership
        // in this list.
        _availableAnalysisTags.value = availableTags

        // 保留已选中的 tag（仍然可用的）
        _selectedAnalysisTags.value = _selectedAnalysisTags.value.filter { it in availableTags }

        // 如果有选中的 tag，重新生成分析数据
        if (_selectedAnalysisTags.value.isNotEmpty()) {
            // Recomputes from _cachedRecords using the selection that was filtered just above.
            generateTagAnalysis()
        } else {
            _tagDailyData.value = emptyList()
            _tagHourlyData.value = emptyMap()
        }
    }

    /**
     * 计算标签统计
     */
    private fun calculateTagStatistics(records: List<TimeRecord>, totalHours: Float) {
        // Totals are in milliseconds and keyed by the full primary tag, not by the parent tag used
        // for availableAnalysisTags.
        val tagHours = MobileRecordStatistics.totals(records)

        // Only the 20 tags with the largest totals are kept. The index in this list decides which
        // fallback color a tag receives.
        val sortedTags = tagHours.entries
            .sortedByDescending { it.value }
            .take(20)

        _tagStats.value = sortedTags.mapIndexed { index, entry ->
            val tag = entry.key
            // For example, 5,400,000 ms is 1.5 hours. Against a period total of 6 hours that gives
            // a percentage of 25.
            val hours = entry.value.toFloat() / 3_600_000f
            // The count matches records whose primary tag equals this tag exactly.
            val count = records.count { MobileRecordStatistics.primary(it) == tag }
            val percentage = if (totalHours > 0) (entry.value.toFloat() / 3_600_000f / totalHours * 100f) else 0f
            // A user-configured hex color wins when Color.parseColor accepts it. Otherwise the
            // palette is used cyclically by rank, so the eleventh tag reuses the first color.
            val color = userTagColors[tag]?.let { hex ->
                try { Color(android.graphics.Color.parseColor(hex)) } catch (_: Exception) { null }
            } ?: fallbackTagColors[index % fallbackTagColors.size]

            TagStatUI(
                tag = tag,
                hours = hours,
                count = count,
                percentage = percentage,
                color = color
            )
        }
    }

    /**
     * 计算趋势数据
     */
    private fun calculateTrendData(records: List<TimeRecord>, period: String) {
        // 计算每日热力图数据（用于日历显示）
        calculateActivityHeatmap(records, period)

        // 根据周期计算趋势
        when (period) {
            "week", "lastWeek" -> calculateDailyTrend(records, period)
            "month", "lastMonth" -> calculateWeeklyTrend(records)
            "quarter", "lastQuarter", "year", "lastYear" -> calculateMonthlyTrend(records)
            else -> _trendData.value = emptyList()
        }
    }

    /**
     * 计算每日趋势（周视图）
     */
    private fun calculateDailyTrend(records: List<TimeRecord>, period: String) {
        // Builds one point per calendar day of the period, including empty days, labelled with the
        // weekday and the month-day.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateFormat.timeZone = getStatsZone()
        val weekdays = arrayOf("日", "一", "二", "三", "四", "五", "六")

        val (periodStart, periodEnd) = getPeriodDateRange(period)

        // 解析开始和结束日期
        val startCal = Calendar.getInstance(getStatsZone())
        val endCal = Calendar.getInstance(getStatsZone())
        // If parsing fails, the current time is used instead, which would collapse the range to
        // today.
        startCal.time = dateFormat.parse(periodStart) ?: Date()
        endCal.time = dateFormat.parse(periodEnd) ?: Date()

        // 按日期分组统计
        val dailyHours = mutableMapOf<String, Long>()

        // 遍历日期范围
        val currentCal = startCal.clone() as Calendar
        // mutableMapOf keeps insertion order, so pre-filling every day with zero here yields
        // chronological output with empty days shown as zero hours.
        while (!currentCal.after(endCal)) {
            val dateStr = dateFormat.format(currentCal.time)
            dailyHours[dateStr] = 0
            currentCal.add(Calendar.DAY_OF_MONTH, 1)
        }

        // 统计每天的时长
        records.forEach { record ->
            record.startTime?.let { startTime ->
                parseISODate(startTime)?.let { date ->
                    val dateStr = dateFormat.format(date)
                    // A record's whole duration is credited to its start day. Records that start
                    // outside the pre-filled days are ignored.
                    if (dailyHours.containsKey(dateStr)) {
                        dailyHours[dateStr] = (dailyHours[dateStr] ?: 0) + MobileRecordStatistics.elapsedMillis(record)
                    }
                }
            }
        }

        // 转换为TrendItemUI
        _trendData.value = dailyHours.entries.map { entry ->
            val cal = Calendar.getInstance(getStatsZone())
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
            // array that starts with Sunday.
            cal.time = dateFormat.parse(entry.key) ?: Date()
            val weekdayName = weekdays[cal.get(Calendar.DAY_OF_WEEK) - 1]
            TrendItemUI(
                name = "周$weekdayName",
                date = entry.key.substring(5), // MM-dd
                hours = (entry.value / 3.6e6).toFloat()
            )
        }
    }

    /**
     * 计算每周趋势（月视图）
     */
    private fun calculateWeeklyTrend(records: List<TimeRecord>) {
        // Groups duration by WEEK_OF_MONTH. Its boundaries follow the Calendar's first-day-of-week
        // setting for the default locale.
        val weeklyHours = mutableMapOf<Int, Long>()

        records.forEach { record ->
            record.startTime?.let { startTime ->
                parseISODate(startTime)?.let { date ->
                    val cal = Calendar.getInstance(getStatsZone())
                    cal.time = date
                    val weekOfMonth = cal.get(Calendar.WEEK_OF_MONTH)
                    val duration = MobileRecordStatistics.elapsedMillis(record)
                    weeklyHours[weekOfMonth] = (weeklyHours[weekOfMonth] ?: 0) + duration
                }
            }
        }

        // 按周排序并转换为TrendItemUI
        var weekNum = 1
        // Labels are renumbered 1..n over the weeks that actually have records, so a week with no
        // records is skipped rather than shown as zero.
        _trendData.value = weeklyHours.entries.sortedBy { it.key }
        .map { entry ->
            TrendItemUI(
                name = "第${weekNum++}周",
                date = "",  // Empty date for week labels
                hours = (entry.value / 3.6e6).toFloat()
            )
        }
    }

    /**
     * 计算每月趋势（季度/年视图）
     */
    private fun calculateMonthlyTrend(records: List<TimeRecord>) {
        // Keyed by month number only. Months without records produce no point, and the output is
        // sorted from January to December.
        val monthlyHours = mutableMapOf<Int, Long>()

        records.forEach { record ->
            record.startTime?.let { startTime ->
                parseISODate(startTime)?.let { date ->
                    val cal = Calendar.getInstance(getStatsZone())
                    cal.time = date
                    val month = cal.get(Calendar.MONTH) + 1
                    val duration = MobileRecordStatistics.elapsedMillis(record)
                    monthlyHours[month] = (monthlyHours[month] ?: 0) + duration
                }
            }
        }

        // Hours are milliseconds divided by 3,600,000.
        _trendData.value = monthlyHours.entries.sortedBy { it.key }
        .map { entry ->
            TrendItemUI(
                name = "${entry.key}月",
                date = "",  // Empty date for month labels
                hours = (entry.value / 3.6e6).toFloat()
            )
        }
    }

    /**
     * 计算活跃度热力图数据
     */
    private fun calculateActivityHeatmap(records: List<TimeRecord>, period: String) {
        // 今日/昨日不计算热力图
        when (period) {
            "today", "yesterday" -> {
                // Single-day periods have no calendar to draw, so the heatmap is cleared and
                // nothing else is computed.
                _activityHeatmapData.value = emptyList()
                return
            }
            else -> {
                // 计算每日时长用于热力图
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // Uses the same day range and zone as the daily trend, so heatmap cells line up
                // with the period's calendar days.
                dateFormat.timeZone = getStatsZone()

                val (periodStart, periodEnd) = getPeriodDateRange(period)

                // 解析开始和结束日期
                val startCal = Calendar.getInstance(getStatsZone())
                val endCal = Calendar.getInstance(getStatsZone())
                // A date that fails to parse falls back to the current time.
                startCal.time = dateFormat.parse(periodStart) ?: Date()
                endCal.time = dateFormat.parse(periodEnd) ?: Date()

                // 按日期分组统计
                val dailyHours = mutableMapOf<String, Long>()

        // 遍历日期范围
        val currentCal = startCal.clone() as Calendar
        // Every day of the period is pre-filled with zero, in chronological insertion order.
        while (!currentCal.after(endCal)) {
            val dateStr = dateFormat.format(currentCal.time)
            dailyHours[dateStr] = 0
            currentCal.add(Calendar.DAY_OF_MONTH, 1)
        }

        // 统计每天的时长
        records.forEach { record ->
            record.startTime?.let { startTime ->
                parseISODate(startTime)?.let { date ->
                    val dateStr = dateFormat.format(date)
                    // As with the daily trend, a record's duration counts only on its start day,
                    // and only inside the range.
                    if (dailyHours.containsKey(dateStr)) {
                        dailyHours[dateStr] = (dailyHours[dateStr] ?: 0) + MobileRecordStatistics.elapsedMillis(record)
                    }
                }
            }
        }

                // 转换为TrendItemUI供热力图使用
                _activityHeatmapData.value = dailyHours.entries.map { entry ->
                    TrendItemUI(
                        name = entry.key.substring(5), // MM-dd 格式用于日历展示
                        date = entry.key.substring(5),
                        hours = (entry.value / 3.6e6).toFloat()
                    )
                }
            }
        }
    }

    /**
     * 计算24小时分布
     */
    private fun calculateHourlyDistribution(records: List<TimeRecord>): List<HourlyDataPoint> =
        MobileRecordStatistics.hours(records, getStatsZone()).mapIndexed { hour, duration ->
            HourlyDataPoint(hour = hour, minutes = (duration.toDouble() / 60000.0).toFloat())
        }

    /**
     * 计算评分趋势
     */
    private fun calculateRatingTrend(records: List<TimeRecord>, period: String): List<RatingDataPoint> {
        // Groups only ratings above zero. The bucketing depends on the period: 6-hour blocks for
        // single days, days for weeks, and ISO-style year-week keys otherwise.
        val ratedRecords = records.filter { (it.rating ?: 0) > 0 }
        if (ratedRecords.isEmpty()) return emptyList()

        val weekdays = arrayOf("日", "一", "二", "三", "四", "五", "六")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateFormat.timeZone = getStatsZone()

        return when (period) {
            "today", "yesterday" -> {
                // 今日/昨日：按 6 小时间隔分组
                val hourGroups = mutableMapOf<Int, MutableList<Int>>()
                ratedRecords.forEach { record ->
                    record.startTime?.let { startTime ->
                        parseISODate(startTime)?.let { date ->
                            val cal = Calendar.getInstance(getStatsZone())
                            cal.time = date
                            val hour = cal.get(Calendar.HOUR_OF_DAY)
                            // Integer division maps hours 0 to 5 to bucket 0, and 13 to bucket 2.
                            // Hours 0 to 23 therefore always fall into one of the four labels.
                            val bucket = hour / 6
                            hourGroups.getOrPut(bucket) { mutableListOf() }.add(record.rating!!)
                        }
                    }
                }
                val intervalLabels = listOf("0-6时", "6-12时", "12-18时", "18-24时")
                // Points are ordered by each label's position in intervalLabels. Buckets with no
                // ratings produce no point.
                hourGroups.mapNotNull { (bucket, ratings) ->
                    RatingDataPoint(
                        label = intervalLabels.getOrElse(bucket) { "${bucket*6}-${(bucket+1)*6}时" },
                        avgRating = ratings.average().toFloat(),
                        count = ratings.size
                    )
                }.sortedBy { intervalLabels.indexOfFirst { label -> label == it.label }.takeIf { it >= 0 } ?: intervalLabels.size }
            }
            "week", "lastWeek" -> {
                // 每周：按天分组
                val dailyGroups = mutableMapOf<String, MutableList<Int>>()
                ratedRecords.forEach { record ->
                    record.startTime?.let { startTime ->
                        parseISODate(startTime)?.let { date ->
                            val dayKey = dateFormat.format(date)
                            // Day keys use the yyyy-MM-dd format, so the string sort below is also
                            // chronological.
                            dailyGroups.getOrPut(dayKey) { mutableListOf() }.add(record.rating!!)
                        }
                    }
                }
                dailyGroups.entries.sortedBy { it.key }.map { (dayKey, ratings) ->
                    val cal = Calendar.getInstance(getStatsZone())
                    cal.time = dateFormat.parse(dayKey) ?: Date()
                    RatingDataPoint(
                        label = "周${weekdays[cal.get(Calendar.DAY_OF_WEEK) - 1]}",
                        avgRating = ratings.average().toFloat(),
                        count = ratings.size
                    )
                }
            }
            else -> {
                // 月度及以上：按周分组
                val weeklyGroups = mutableMapOf<String, MutableList<Int>>()
                ratedRecords.forEach { record ->
                    record.startTime?.let { startTime ->
                        parseISODate(startTime)?.let { date ->
                            val cal = Calendar.getInstance(getStatsZone())
                            cal.time = date
                            // Zero-padding the week number keeps the string sort chronological
                            // within a year, for example W05 before W12. Labels are then
                            // renumbered W1..Wn in that order.
                            val weekOfYear = String.format("%02d", cal.get(Calendar.WEEK_OF_YEAR))
                            val weekKey = "${cal.get(Calendar.YEAR)}-W$weekOfYear"
                            weeklyGroups.getOrPut(weekKey) { mutableListOf() }.add(record.rating!!)
                        }
                    }
                }
                var weekNum = 1
                weeklyGroups.entries.sortedBy { it.key }.map { (weekKey, ratings) ->
                    RatingDataPoint(
                        label = "W${weekNum++}",
                        avgRating = ratings.average().toFloat(),
                        count = ratings.size
                    )
                }
            }
        }
    }
    /**
     * Toggle a tag in the analysis selection (max 6)
     */
    fun toggleAnalysisTag(tag: String) {
        // Removing always works. Adding is ignored once six tags are selected.
        val current = _selectedAnalysisTags.value.toMutableList()
        if (current.contains(tag)) {
            current.remove(tag)
        } else if (current.size < 6) {
            current.add(tag)
        }
        _selectedAnalysisTags.value = current
        // Recomputes immediately from the cached records, with no network call.
        generateTagAnalysis()
    }

    /**
     * Recompute tag daily/hourly data for the currently selected tags
     * using the cached records from the last statistics calculation.
     */
    fun generateTagAnalysis() {
        // If no load has completed, or the period had no records, both tag flows are cleared.
        val records = _cachedRecords
        val tags = _selectedAnalysisTags.value
        if (tags.isEmpty() || records.isEmpty()) {
            _tagDailyData.value = emptyList()
            _tagHourlyData.value = emptyMap()
            return
        }
        _tagDailyData.value = computeTagDailyData(tags, records)
        _tagHourlyData.value = computeTagHourlyData(tags, records)
    }

    /**
     * Only records with parseable start and end times, where the end comes after the start, are
     * considered. They are grouped by start day in the statistics zone, so gaps never span
     * midnight.
     */
    private fun computeGaps(records: List<TimeRecord>) {
        val statsZone = getStatsZone()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateFormat.timeZone = statsZone
        val hmFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        hmFormat.timeZone = statsZone
        val labelFormat = SimpleDateFormat("M月d日", Locale.getDefault())
        labelFormat.timeZone = statsZone

        // Group records that end after they start by date
        val byDate = mutableMapOf<String, MutableList<TimeRecord>>()
        records.forEach { r ->
            val s = r.startTime ?: return@forEach
            val start = parseISODate(s) ?: return@forEach
            val end = r.endTime ?: return@forEach
            val endDate = parseISODate(end) ?: return@forEach
            if (endDate.time <= start.time) return@forEach
            val key = dateFormat.format(start)
            byDate.getOrPut(key) { mutableListOf() }.add(r)
        }

        val allGaps = mutableListOf<Pair<Int, TimeGapItem>>()
        byDate.forEach { (dateKey, dayRecords) ->
            val sorted = dayRecords.sortedBy { it.startTime?.let { t -> parseISODate(t)?.time } ?: 0L }
            for (i in 0 until sorted.size - 1) {
                val endDate = sorted[i].endTime?.let { parseISODate(it) } ?: continue
                val startDate = sorted[i + 1].startTime?.let { parseISODate(it) } ?: continue
                val diffMs = startDate.time - endDate.time
                // Overlapping or back-to-back records give a difference of zero or less and are
                // skipped.
                if (diffMs <= 0) continue
                // Integer division truncates, so a gap of 29 minutes 59 seconds becomes 29 and is
                // not reported. For example, an end at 10:00 followed by a start at 10:45 yields a
                // 45-minute gap.
                val diffMins = (diffMs / 1000 / 60).toInt()
                if (diffMins >= 30) {
                    allGaps.add(Pair(diffMins, TimeGapItem(
                        date = labelFormat.format(endDate),
                        dateKey = dateKey,
                        startStr = hmFormat.format(endDate),
                        endStr = hmFormat.format(startDate),
                        durationMinutes = diffMins
                    )))
                }
            }
        }

        // Gaps from all days are merged and sorted by length, longest first.
        _timeGaps.value = allGaps.sortedByDescending { it.first }.map { it.second }
    }

    /**
     * Builds a grid with one row per calendar day of the selected period and one column per
     * selected tag, initialised to zero. Each record's duration is credited to its parent tag on
     * its start day.
     */
    private fun computeTagDailyData(tags: List<String>, records: List<TimeRecord>): List<TagDailyDataPoint> {
        val statsZone = getStatsZone()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateFormat.timeZone = statsZone
        val labelFormat = SimpleDateFormat("M/d", Locale.getDefault())
        labelFormat.timeZone = statsZone

        // The range is taken from _selectedPeriod, so the value must already be updated when this
        // runs after a period change.
        val (periodStart, periodEnd) = getPeriodDateRange(_selectedPeriod.value)
        val startCal = Calendar.getInstance(statsZone)
        val endCal = Calendar.getInstance(statsZone)
        startCal.time = dateFormat.parse(periodStart) ?: Date()
        endCal.time = dateFormat.parse(periodEnd) ?: Date()

        val dailyMap = mutableMapOf<String, MutableMap<String, Long>>()
        val cur = startCal.clone() as Calendar
        while (!cur.after(endCal)) {
            val k = dateFormat.format(cur.time)
            dailyMap[k] = tags.associateWith { 0L }.toMutableMap()
            cur.add(Calendar.DAY_OF_MONTH, 1)
        }

        records.forEach { r ->
            val t = r.startTime ?: return@forEach
            val start = parseISODate(t) ?: return@forEach
            // Records without a parseable end time are skipped, even though the credited duration
            // comes from elapsedMillis.
            if (r.endTime == null || parseISODate(r.endTime!!) == null) return@forEach
            val key = dateFormat.format(start)
            // Records whose start day falls outside the grid are ignored.
            val dayData = dailyMap[key] ?: return@forEach
            val dur = MobileRecordStatistics.elapsedMillis(r)
            val credited = mutableSetOf<String>()
            var tag = MobileRecordStatistics.primary(r)
            // Child tags roll up into their parent. For example, "Work/Meeting" is credited to
            // "Work".
            if (tag.contains("/")) tag = tag.split("/").first()
            if (tag in tags && credited.add(tag)) {
                dayData[tag] = (dayData[tag] ?: 0L) + dur
            }
        }

        val totalDays = dailyMap.size
        // Keeps about 30 labels on the axis. For example, 90 days gives an interval of 3 and 365
        // days gives 12, while 30 days or fewer labels every day.
        val tickInterval = if (totalDays > 30) totalDays / 30 else 1

        return dailyMap.entries.mapIndexed { idx, (dateKey, dayData) ->
            val cal = Calendar.getInstance(statsZone)
            cal.time = dateFormat.parse(dateKey) ?: Date()
            val tickLabel = if (idx % tickInterval == 0) labelFormat.format(cal.time) else ""
            TagDailyDataPoint(tickLabel, dayData.mapValues { (_, v) -> (v / 3.6e6).toFloat() })
        }
    }

    /**
     * Like the daily data, this matches records whose parent tag equals the selected name.
     */
    private fun computeTagHourlyData(tags: List<String>, records: List<TimeRecord>): Map<String, FloatArray> =
        tags.associateWith { tag ->
            val filtered = records.filter { MobileRecordStatistics.primary(it).substringBefore("/") == tag }
            // Durations per hour index are converted from milliseconds to minutes.
            MobileRecordStatistics.hours(filtered, getStatsZone()).map { it / 60000f }.toFloatArray()
        }

    /**
     * 加载待办统计
     */
    private suspend fun loadTodoStats(period: String = "today") {
        try {
            todoRepository.getTodos().onSuccess { response ->
                // A response for a period that is no longer selected is dropped.
                if (period != _selectedPeriod.value) return@onSuccess
                val allTodos = response.todos

                // 按周期过滤待办
                val (startDate, endDate) = getPeriodDateRange(period)
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                sdf.timeZone = getStatsZone()
                // The start is midnight of the first day in the statistics zone. A parse failure
                // becomes 0.
                val startMs = sdf.parse(startDate)?.time ?: 0L
                // Adding 86,399,999 ms, one millisecond short of 24 hours, moves the bound to the
                // last millisecond of the end day, so the range check is inclusive.
                val endMs = (sdf.parse(endDate)?.time ?: 0L) + 86_399_999L

                val todos = allTodos.filter { todo ->
                    val taskDate = todo.taskDate
                    val completedAt = todo.completedAt
                    if (taskDate == null && completedAt == null) return@filter false
                    val ms = if (todo.status == TodoStatus.COMPLETED && completedAt != null) {
                        parseISODate(completedAt)?.time ?: return@filter false
                    } else if (taskDate != null) {
                        sdf.parse(taskDate)?.time ?: return@filter false
                    } else return@filter false
                    ms in startMs..endMs
                }

                val total = todos.size
                val completed = todos.count { it.status == TodoStatus.COMPLETED }
                val inProgress = todos.count { it.status == TodoStatus.IN_PROGRESS }
                val pending = todos.count { it.status == TodoStatus.PENDING }
                val cancelled = todos.count { it.status == TodoStatus.CANCELLED }

                val tasksWithTime = todos.filter { it.status == TodoStatus.COMPLETED && (it.estimatedTime ?: 0.0) > 0.0 && (it.actualTime ?: 0.0) > 0.0 }
                val timeAccuracy = if (tasksWithTime.isNotEmpty()) {
                    var totalAccuracy = 0.0
                    tasksWithTime.forEach { todo ->
                        val errorRate = Math.abs(todo.estimatedTime!! - todo.actualTime!!) / todo.estimatedTime!!
                        // Each task scores 100 minus its relative error, floored at zero. An
                        // estimate of 60 with an actual of 45 scores 75, and an estimate of 30
                        // with an actual of 90 scores 0. The average is truncated to an Int.
                        totalAccuracy += Math.max(0.0, 100.0 - errorRate * 100.0)
                    }
                    (totalAccuracy / tasksWithTime.size).toInt()
                } else 0

                _todoStats.value = TodoAnalyticsStats(
                    totalTodos = total,
                    completedTodos = completed,
                    inProgressTodos = inProgress,
                    pendingTodos = pending,
                    cancelledTodos = cancelled,
                    completionRate = if (total > 0) (completed.toFloat() / total * 100f) else 0f,
                    timeAccuracy = timeAccuracy
                )

                // 计算每日完成趋势
                _todoTrendData.value = calculateTodoTrend(todos, period)
            }.onFailure { e ->
                Log.e("AnalyticsViewModel", "Failed to load todo stats: ${e.message}")
                if (period == _selectedPeriod.value) {
                    _todoStats.value = null
                    _todoTrendData.value = emptyList()
                }
            }
        } catch (e: Exception) {
            Log.e("AnalyticsViewModel", "Failed to load todo stats: ${e.message}")
        }
    }

    /**
     * 计算待办每日完成趋势数据
     */
    private fun calculateTodoTrend(todos: List<Todo>, period: String): List<TodoTrendPoint> {
        if (period == "today" || period == "yesterday") return emptyList()

        val statsZone = getStatsZone()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateFormat.timeZone = statsZone
        val weekdays = arrayOf("日", "一", "二", "三", "四", "五", "六")

        // 按天计算完成待办：已完成按 completedAt，未完成按 taskDate
        fun dateKeyOf(todo: Todo): String? {
            // taskDate is used directly as a key and parsed with yyyy-MM-dd, so it is expected to
            // already be in that form.
            val completedAt = todo.completedAt
            return if (todo.status == TodoStatus.COMPLETED && completedAt != null) {
                parseISODate(completedAt)?.let { dateFormat.format(it) }
            } else {
                todo.taskDate
            }
        }

        // The percentage uses integer division, so two completed out of three gives 66.
        fun toPoint(label: String, dateKey: String, completed: Int, total: Int) =
            TodoTrendPoint(dateKey, label, completed, total, if (total > 0) completed * 100 / total else 0)

        when (period) {
            // 周：按日汇总
            "week", "lastWeek" -> {
                val (startDate, endDate) = getPeriodDateRange(period)
                val dailyGroups = mutableMapOf<String, Pair<Int, Int>>()

                val startCal = Calendar.getInstance(statsZone)
                val endCal = Calendar.getInstance(statsZone)
                startCal.time = dateFormat.parse(startDate) ?: Date()
                endCal.time = dateFormat.parse(endDate) ?: Date()

                val curCal = startCal.clone() as Calendar
                while (!curCal.after(endCal)) {
                    dailyGroups[dateFormat.format(curCal.time)] = Pair(0, 0)
                    curCal.add(Calendar.DAY_OF_MONTH, 1)
                }

                todos.forEach { todo ->
                    val dateKey = dateKeyOf(todo) ?: return@forEach
                    if (!dailyGroups.containsKey(dateKey)) return@forEach
                    val (c, t) = dailyGroups[dateKey]!!
                    dailyGroups[dateKey] = Pair(if (todo.status == TodoStatus.COMPLETED) c + 1 else c, t + 1)
                }
                return dailyGroups.entries.map { (dateKey, counts) ->
                    val cal = Calendar.getInstance(getStatsZone())
                    cal.time = dateFormat.parse(dateKey) ?: Date()
                    val label = "周${weekdays[cal.get(Calendar.DAY_OF_WEEK) - 1]}"
                    toPoint(label, dateKey, counts.first, counts.second)
                }
            }

            // 月度：按周汇总
            "month", "lastMonth" -> {
                val weeklyGroups = mutableMapOf<Int, Pair<Int, Int>>()
                todos.forEach { todo ->
                    val dateKey = dateKeyOf(todo) ?: return@forEach
                    val cal = Calendar.getInstance(getStatsZone())
                    // A key that cannot be parsed falls back to the current time and is counted in
                    // the current week.
                    cal.time = dateFormat.parse(dateKey) ?: Date()
                    val week = cal.get(Calendar.WEEK_OF_MONTH)
                    val (c, t) = weeklyGroups[week] ?: Pair(0, 0)
                    weeklyGroups[week] = Pair(if (todo.status == TodoStatus.COMPLETED) c + 1 else c, t + 1)
                }
                return weeklyGroups.entries.sortedBy { it.key }.mapIndexed { idx, (week, counts) ->
                    toPoint("第${idx + 1}周", "W${idx + 1}", counts.first, counts.second)
                }
            }

            // 季度/年及其他：按月汇总
            else -> {
                val monthGroups = mutableMapOf<Int, Pair<Int, Int>>()
                todos.forEach { todo ->
                    val dateKey = dateKeyOf(todo) ?: return@forEach
                    val cal = Calendar.getInstance(getStatsZone())
                    cal.time = dateFormat.parse(dateKey) ?: Date()
                    val month = cal.get(Calendar.MONTH) + 1
                    val (c, t) = monthGroups[month] ?: Pair(0, 0)
                    monthGroups[month] = Pair(if (todo.status == TodoStatus.COMPLETED) c + 1 else c, t + 1)
                }
                return monthGroups.entries.sortedBy { it.key }.map { (month, counts) ->
                    toPoint("${month}月", "${month}月", counts.first, counts.second)
                }
            }
        }
    }

    /**
     * 获取周期日期范围（基于用户时区的日历日边界）。
     */
    fun getPeriodDateRange(period: String): Pair<String, String> {
        // Returns inclusive day strings in yyyy-MM-dd form in the statistics zone. Periods in
        // progress end today, and periods already finished end on their last calendar day.
        val statsZone = getStatsZone()
        val cal = Calendar.getInstance(statsZone)
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        df.timeZone = statsZone
        val todayStr = df.format(cal.time)

        return when (period) {
            "today" -> Pair(todayStr, todayStr)
            "yesterday" -> {
                cal.add(Calendar.DAY_OF_MONTH, -1)
                val s = df.format(cal.time)
                Pair(s, s)
            }
            "week" -> {
                // 本周：周一到今天
                val dow = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7  // Mon=0, Sun=6
                // For example, a Wednesday has DAY_OF_WEEK 4, giving (4+5)%7 = 2, so stepping back
                // two days reaches Monday.
                val monday = cal.clone() as Calendar
                monday.add(Calendar.DAY_OF_MONTH, -dow)
                Pair(df.format(monday.time), todayStr)
            }
            "lastWeek" -> {
                // 上周：上周一到上周日
                val dow = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7
                val thisMonday = cal.clone() as Calendar
                thisMonday.add(Calendar.DAY_OF_MONTH, -dow)
                val lastMonday = thisMonday.clone() as Calendar
                // Last week runs from this Monday minus seven days to that date plus six, so it is
                // always Monday to Sunday.
                lastMonday.add(Calendar.DAY_OF_MONTH, -7)
                val lastSunday = lastMonday.clone() as Calendar
                lastSunday.add(Calendar.DAY_OF_MONTH, 6)
                Pair(df.format(lastMonday.time), df.format(lastSunday.time))
            }
            "month" -> {
                // 本月：月初到今天
                val monthStart = cal.clone() as Calendar
                // Runs from the first of the current month to today.
                monthStart.set(Calendar.DAY_OF_MONTH, 1)
                Pair(df.format(monthStart.time), todayStr)
            }
            "lastMonth" -> {
                // 上月：完整日历月
                val prevMonth = cal.clone() as Calendar
                // Stepping back one month and then setting day 1 gives the previous month's first
                // day. getActualMaximum then gives its real length of 28 to 31 days.
                prevMonth.add(Calendar.MONTH, -1)
                prevMonth.set(Calendar.DAY_OF_MONTH, 1)
                val monthStart = df.format(prevMonth.time)
                prevMonth.set(Calendar.DAY_OF_MONTH, prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH))
                Pair(monthStart, df.format(prevMonth.time))
            }
            "quarter" -> {
                // 本季度
                val month = cal.get(Calendar.MONTH)
                // Maps the month index to its quarter's first month. For example, May (index 4)
                // maps to 3, which is April.
                val quarterStart = (month / 3) * 3
                val qs = cal.clone() as Calendar
                qs.set(Calendar.MONTH, quarterStart)
                qs.set(Calendar.DAY_OF_MONTH, 1)
                Pair(df.format(qs.time), todayStr)
            }
            "lastQuarter" -> {
                // 上季度：完整季度
                val quarter = cal.get(Calendar.MONTH) / 3
                var year = cal.get(Calendar.YEAR)
                // In the first quarter, the previous quarter starts in October (index 9) of the
                // previous year.
                val startMonth = if (quarter == 0) {
                    year--
                    9
                } else {
                    (quarter - 1) * 3
                }
                val qStart = Calendar.getInstance(statsZone)
                // set(year, month, 1) keeps the current time of day, but only the date part is
                // formatted.
                qStart.set(year, startMonth, 1)
                val qEnd = Calendar.getInstance(statsZone)
                // The end is the first of the quarter's third month, then moved to that month's
                // last day.
                qEnd.set(year, startMonth + 2, 1)
                qEnd.set(Calendar.DAY_OF_MONTH, qEnd.getActualMaximum(Calendar.DAY_OF_MONTH))
                Pair(df.format(qStart.time), df.format(qEnd.time))
            }
            "year" -> {
                // 本年：今年1月1日到今天
                val ys = cal.clone() as Calendar
                // Day-of-year 1 is January 1 of the current year.
                ys.set(Calendar.DAY_OF_YEAR, 1)
                Pair(df.format(ys.time), todayStr)
            }
            "lastYear" -> {
                // 上年：完整自然年
                val prevYear = cal.clone() as Calendar
                // The previous year always spans January 1 to December 31, both set explicitly.
                prevYear.add(Calendar.YEAR, -1)
                prevYear.set(Calendar.MONTH, Calendar.JANUARY)
                prevYear.set(Calendar.DAY_OF_MONTH, 1)
                val ys = df.format(prevYear.time)
                prevYear.set(Calendar.MONTH, Calendar.DECEMBER)
                prevYear.set(Calendar.DAY_OF_MONTH, 31)
                Pair(ys, df.format(prevYear.time))
            }
            else -> Pair(todayStr, todayStr)
        }
    }

    /**
     * 解析ISO格式日期字符串
     */
    private fun parseISODate(isoString: String): Date? =
        MobileOverview.timestamp(isoString)?.let(::Date)

    /**
     * 生成AI分析报告
     */
    fun generateAIReport(analysisType: String = "timeRecord") {
        // Each call starts a new untracked coroutine and clears the previous report and error
        // before the request.
        viewModelScope.launch {
            _isGeneratingAI.value = true
            _aiReport.value = null
            _aiError.value = null

            try {
                val period = _selectedPeriod.value
                // Only the period key, analysis type and day strings are sent. The request carries
                // no record data.
                val (start, end) = getPeriodDateRange(period)
                val request = AnalyticsAIReportRequest(
                    period = period,
                    analysisType = analysisType,
                    startDate = start,
                    endDate = end
                )
                // This is a suspending Retrofit call. Network or parsing exceptions go to the
                // catch below.
                val response = apiService.generateAnalyticsAIReport(request)
                if (response.isSuccessful) {
                    val body = response.body()
                    // A successful HTTP status with no data is treated as a failure and shows the
                    // body's message, or a default one.
                    val reportData = body?.data
                    if (reportData != null) {
                        _aiReport.value = reportData.report
                        _aiQuotaInfo.value = reportData.quotaInfo
                    } else {
                        _aiError.value = body?.message ?: "生成失败，请稍后再试"
                    }
                } else {
                    // 解析错误响应中的 message
                    val errorMsg = try {
                        // For an error status, the body is read as JSON and its message field is
                        // used. A missing field, an empty body or invalid JSON all fall back to
                        // the default text.
                        val errorBody = response.errorBody()?.string()
                        if (errorBody != null) {
                            val json = JSONObject(errorBody)
                            json.optString("message", "生成失败，请稍后再试")
                        } else "生成失败，请稍后再试"
                    } catch (_: Exception) { "生成失败，请稍后再试" }
                    _aiError.value = errorMsg
                }
            } catch (e: Exception) {
                // Any exception becomes a network error message, using the exception message when
                // there is one.
                _aiError.value = "网络错误: ${e.message ?: "请检查网络连接"}"
            } finally {
                // Runs on every path, so the generating flag never stays set after the coroutine
                // ends.
                _isGeneratingAI.value = false
            }
        }
    }

    /**
     * Resets the report, error and generating flag. The quota info from the last report is kept.
     */
    fun clearAIReport() {
        _aiReport.value = null
        _aiError.value = null
        _isGeneratingAI.value = false
    }

    /**
     * 清除错误信息
     */
    fun clearError() {
        // Clears only the message. isLoading is left unchanged.
        _uiState.value = _uiState.value.copy(error = null)
    }
}
