/*
 * Holds the timeline screen's state as StateFlows and fills them from RecordRepository and
 * DailyReviewRepository. Most record loads replace _allRecords, then group records by local date
 * into DateGroup lists and compute StatsData. Filter loads are cached in memory per filter for 30
 * or 60 seconds. loadRecordsForFilter and loadRecordsForDate share currentLoadJob, so a newer load
 * cancels an older one. The contribution graph is built from whatever _allRecords holds when
 * loadContributionGraph runs, and its peak hours set the level shown when a day is clicked. Search
 * keeps its own fetched set, refetched when period or tag changes and filtered in memory by
 * keyword, while month review titles accumulate in calendarDayReviews.
 */
package com.almevio.android.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.DayTheme
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.repository.DailyReviewRepository
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.utils.TokenManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 时间线 ViewModel
 */
class TimelineViewModel(context: Context) : ViewModel() {
    
    internal val recordRepository = RecordRepository(context)
    internal val dailyReviewRepository = DailyReviewRepository(context)
    /**
     * Read only in init to seed the tag colour map.
     */
    private val tokenManager = com.almevio.android.utils.TokenManager(context)
    
    // 标签颜色映射：tagKey -> colorValue
    private val _tagColors = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * Filled once at construction from the stored user's tagColors; with no stored user or no
     * colours it stays empty, and nothing else in this class writes it.
     */
    val tagColors: StateFlow<Map<String, String>> = _tagColors.asStateFlow()
    
    // UI 状态
    internal val _uiState = MutableStateFlow(TimelineUiState())
    val uiState: StateFlow<TimelineUiState> = _uiState.asStateFlow()
    
    // 原始记录数据
    internal val _allRecords = MutableStateFlow<List<TimeRecord>>(emptyList())
    /**
     * The last loaded record set, which processRecords filters, loadContributionGraph plots and
     * onContributionDayClick searches; filter, date and full loads each replace it wholesale.
     */
    val allRecords: StateFlow<List<TimeRecord>> = _allRecords.asStateFlow()
    
    // 按日期分组的记录
    private val _groupedRecords = MutableStateFlow<List<DateGroup>>(emptyList())
    /**
     * Ordered newest date first; rebuilt by processRecords and processRecordsFromData.
     */
    val groupedRecords: StateFlow<List<DateGroup>> = _groupedRecords.asStateFlow()
    
    // 统计数据
    private val _stats = MutableStateFlow(StatsData())
    val stats: StateFlow<StatsData> = _stats.asStateFlow()
    
    // 贡献图数据（按周补齐的整年数据）
    private val _contributionData = MutableStateFlow<List<ContributionDay>>(emptyList())
    val contributionData: StateFlow<List<ContributionDay>> = _contributionData.asStateFlow()
    
    // 贡献图月份标签
    private val _contributionMonths = MutableStateFlow<List<ContributionMonth>>(emptyList())
    val contributionMonths: StateFlow<List<ContributionMonth>> = _contributionMonths.asStateFlow()
    
    // 贡献图滚动目标（当前月份的week_index）
    private val _scrollToMonth = MutableStateFlow<Int?>(null)
    /**
     * Week column of the first week labelled with the current month, or null when no label
     * matches.
     */
    val scrollToMonth: StateFlow<Int?> = _scrollToMonth.asStateFlow()
    
    // Day Detail Dialog 数据
    private val _selectedDayData = MutableStateFlow<DayDetailData?>(null)
    val selectedDayData: StateFlow<DayDetailData?> = _selectedDayData.asStateFlow()
    
    // 控制 Day Detail Dialog 显示
    private val _showDayDetailDialog = MutableStateFlow(false)
    val showDayDetailDialog: StateFlow<Boolean> = _showDayDetailDialog.asStateFlow()
    
    // 日历月视图：该月每日的复盘标题（date -> summary），用于格子内预览
    internal val _calendarDayReviews = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * Accumulates across months: each loadMonthReviewTitles call adds its dates, overwrites
     * existing keys and never removes older ones.
     */
    val calendarDayReviews: StateFlow<Map<String, String>> = _calendarDayReviews.asStateFlow()
    
    // 当前加载任务（用于取消）
    private var currentLoadJob: Job? = null
    
    // 日期主题缓存（避免重复请求）
    internal val dayThemesCache = mutableMapOf<String, DayTheme?>()
    
    // 记录缓存（按筛选类型缓存）
    internal val filterCache = mutableMapOf<String, List<TimeRecord>>()
    /**
     * Paired with filterCache under the same filter key; a missing timestamp counts as 0, which
     * makes any entry look stale.
     */
    internal val cacheTimestamps = mutableMapOf<String, Long>()
    


    // 加载更多状态
    internal val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()


    // ========== 搜索状态 ==========
    
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    
    // 搜索时间范围：today, threeDays, week, month，其他值表示全部
    private val _searchPeriod = MutableStateFlow("threeDays")
    /**
     * Starts at threeDays, the same value clearSearch restores.
     */
    val searchPeriod: StateFlow<String> = _searchPeriod.asStateFlow()
    
    private val _searchTag = MutableStateFlow("")
    /**
     * An empty string means no tag: performSearch turns a blank tag into null before querying.
     */
    val searchTag: StateFlow<String> = _searchTag.asStateFlow()
    
    // 搜索的原始数据（从 API 获取的所有数据，未按关键词过滤）
    private val _searchAllRecords = MutableStateFlow<List<TimeRecord>>(emptyList())
    
    private val _searchResults = MutableStateFlow<List<RecordItem>>(emptyList())
    /**
     * Formatted form of searchRawResults, built from the same filtered list, so both have the same
     * order and size.
     */
    val searchResults: StateFlow<List<RecordItem>> = _searchResults.asStateFlow()
    
    private val _searchRawResults = MutableStateFlow<List<TimeRecord>>(emptyList())
    val searchRawResults: StateFlow<List<TimeRecord>> = _searchRawResults.asStateFlow()

    /**
     * Only the newest search stays live, because performSearch cancels this job before starting a
     * replacement.
     */
    private var searchJob: Job? = null

    private val _isSearchLoading = MutableStateFlow(false)
    val isSearchLoading: StateFlow<Boolean> = _isSearchLoading.asStateFlow()

    init {
        // 从 TokenManager 读取标签颜色
        tokenManager.getUser()?.let { user ->
            _tagColors.value = user.tagColors ?: emptyMap()
        }
    }

    
    companion object {
        // 缓存有效期（毫秒）：快速筛选 30 秒，其他 60 秒
        private const val FAST_CACHE_TTL = 30L * 1000
        private const val SLOW_CACHE_TTL = 60L * 1000
        // 快速筛选类型（今天/昨天/本周）
        private val FAST_FILTERS = setOf("today", "yesterday", "week")
    }

    /**
     * 首次加载指定时间范围的记录（使用 API 日期参数，后端过滤）
     * @param filter 筛选类型: today, yesterday, week, month, year
     */
    fun loadRecordsForFilter(filter: String) {
        // Cancelling first stops an earlier, slower load from overwriting what this call sets; on
        // a cache hit nothing new is assigned to currentLoadJob.
        currentLoadJob?.cancel()
        
        // 检查内存缓存（根据筛选类型确定 TTL）
        val ttl = if (filter in FAST_FILTERS) FAST_CACHE_TTL else SLOW_CACHE_TTL
        val cachedRecords = filterCache[filter]
        // For a filter never loaded, the age is the whole epoch time and the entry counts as
        // stale. Example: stored 45 000 ms ago, "today" (TTL 30 000) refetches while "month" (TTL
        // 60 000) is served from cache.
        val cacheAge = System.currentTimeMillis() - (cacheTimestamps[filter] ?: 0L)

        if (cachedRecords != null && cacheAge < ttl) {
            _allRecords.value = cachedRecords
            // A cache hit still regroups and recomputes stats in a coroutine, because grouping may
            // fetch day themes.
            viewModelScope.launch { processRecordsFromData(cachedRecords) }
            return
        }

        // 计算日期范围并转为后端期望的 ISO 格式
        val (startDate, endDate) = getApiDateRange(filter)
        // Only the quick branch writes filterCache here; the slow branch hands paging to the
        // five-argument loadRecordsForFilter together with this coroutine scope.
        val isQuickFilter = filter in FAST_FILTERS

        // The job covers either the single request or the paged load, so the next call can cancel
        // whichever is running.
        currentLoadJob = viewModelScope.launch {
            if (isQuickFilter) {
                // 快速筛选：只发 1 个请求，立即展示
                val single = recordRepository.getRecords(
                    startDate = startDate, endDate = endDate, limit = 100, page = 1
                )
                // A single page with a limit of 100 is taken as the full result, so only the first
                // 100 records returned for the range are shown.
                single.onSuccess { response ->
                    _allRecords.value = response.records
                    processRecordsFromData(response.records)
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    // The cache is written only on success, so a failed request leaves any older
                    // entry and its timestamp as they were.
                    filterCache[filter] = response.records
                    cacheTimestamps[filter] = System.currentTimeMillis()
                }.onFailure { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                }
            } else {
                // 慢筛选：分页加载
                loadRecordsForFilter(this, false, filter, startDate, endDate)
            }
        }
    }
    
    /**
     * 使缓存失效（记录变更后调用）
     * @param filter 指定筛选类型，null 表示清除所有缓存
     */
    fun invalidateFilterCache(filter: String? = null) {
        // Both maps are edited together so they stay in step; the next loadRecordsForFilter for
        // that filter goes to the repository. dayThemesCache is not touched.
        if (filter != null) {
            filterCache.remove(filter)
            cacheTimestamps.remove(filter)
        } else {
            filterCache.clear()
            cacheTimestamps.clear()
        }
    }
    
    /**
     * 将筛选类型转换为后端 API 期望的日期范围（UTC+8 时区）
     */
    private fun getApiDateRange(filter: String): Pair<String, String> {
        // Days are computed on the Shanghai clock rather than the device zone, so the boundaries
        // match the +08:00 offset appended on return; getDateRange, by contrast, uses the device
        // zone.
        val tz = TimeZone.getTimeZone("Asia/Shanghai")
        val today = Calendar.getInstance(tz)
        val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
            timeZone = tz
        }

        // Each branch yields yyyy-MM-dd start and end dates. For today and yesterday both are the
        // same date, which the return widens to 00:00:00 and 23:59:59 at +08:00.
        val (startStr, endStr) = when (filter) {
            "today" -> {
                val date = dateFmt.format(today.time)
                date to date
            }
            "yesterday" -> {
                val yesterday = today.clone() as Calendar
                yesterday.add(Calendar.DATE, -1)
                val date = dateFmt.format(yesterday.time)
                date to date
            }
            "week" -> {
                val dayOfWeek = today.get(Calendar.DAY_OF_WEEK)
                // Maps Calendar's Sunday=1 to Saturday=7 onto days since Monday: Monday 2 →
                // (2+5)%7 = 0, Wednesday 4 → 2, Sunday 1 → 6.
                val daysSinceMonday = (dayOfWeek + 5) % 7
                val weekStart = today.clone() as Calendar
                weekStart.add(Calendar.DATE, -daysSinceMonday)
                dateFmt.format(weekStart.time) to dateFmt.format(today.time)
            }
            "month" -> {
                val monthStart = today.clone() as Calendar
                monthStart.set(Calendar.DAY_OF_MONTH, 1)
                dateFmt.format(monthStart.time) to dateFmt.format(today.time)
            }
            else -> {
                // 其他：最近一年
                val yearStart = today.clone() as Calendar
                // Covers year and every other unmatched filter: from the same date one year ago
                // through today.
                yearStart.add(Calendar.YEAR, -1)
                dateFmt.format(yearStart.time) to dateFmt.format(today.time)
            }
        }

        // 转为后端期望的 ISO 格式，明确 +08:00 确保正确解析
        return "${startStr}T00:00:00+08:00" to "${endStr}T23:59:59+08:00"
    }
    
    /**
     * 处理传入的记录数据（分组并计算统计）
     */
    internal suspend fun processRecordsFromData(records: List<TimeRecord>) {
        // Unlike processRecords, no date filter is applied, so every record passed in is grouped
        // and counted. A failure is only logged, and the previous groups and stats stay visible.
        try {
            // 按日期分组
            val grouped = groupRecordsByDate(records)
            _groupedRecords.value = grouped
            
            // 计算统计数据
            val stats = calculateStats(records)
            _stats.value = stats
        } catch (e: Exception) {
            Log.e("TimelineViewModel", "processRecordsFromData failed", e)
        }
    }
    
    
    /**
     * 加载所有记录（仅用于首次加载和删除后刷新）
     */
    fun loadAllRecords() {
        // Not tied to currentLoadJob, so a filter or date load running at the same time is not
        // cancelled, and whichever finishes last sets _allRecords.
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isLoading = true, error = null)
                Log.d("TimelineViewModel", "开始加载所有记录...")

                // 分页加载，每页 100 条，最多 10 页
                val allRecords = mutableListOf<TimeRecord>()
                var page = 1
                val maxPages = 10

                // Stops at a short page or after 10 pages, so at most 1000 records are loaded. A
                // failed page ends the load with an error.
                while (page <= maxPages) {
                    // Reset on each round, so a short page ends the loop.
                    var hasMore = false
                    val result = recordRepository.getRecords(
                        startDate = null,
                        endDate = null,
                        limit = 100,
                        page = page
                    )
                    result.onSuccess { response ->
                        // 追加当前页数据
                        allRecords.addAll(response.records)
                        Log.d("TimelineViewModel", "第${page}页: ${response.records.size}条")
                        // A full page of 100 means another may follow. For example, 250 records
                        // arrive as 100, 100 and 50, and the loop stops after page 3.
                        if (response.records.size < 100) {
                            hasMore = false
                        } else {
                            hasMore = true
                            page++
                        }
                    }.onFailure { error ->
                        Log.e("TimelineViewModel", "加载记录失败: ${error.message}")
                        // Throwing inside onFailure leaves the loop for the outer catch, which
                        // sets the error state; pages already fetched are not saved.
                        throw error
                    }
                    if (!hasMore) break
                }

                Log.d("TimelineViewModel", "共加载 ${allRecords.size} 条记录")

                // 去重（保留首次出现的记录）
                val seenIds = mutableSetOf<Int?>()
                // Keeps the first record per id, and all null ids share one key. For example, ids
                // 5, null, 5, null become 5, null.
                val uniqueRecords = allRecords.filter { record ->
                    if (seenIds.contains(record.id)) {
                        false
                    } else {
                        seenIds.add(record.id)
                        true
                    }
                }

                if (uniqueRecords.size < allRecords.size) {
                    Log.w("TimelineViewModel", "检测到重复记录，去重前: ${allRecords.size}, 去重后: ${uniqueRecords.size}")
                }

                // 保存所有记录
                _allRecords.value = uniqueRecords
                
                // 处理并显示记录
                processRecords("today")
                
                // processRecords launches its own coroutine, so isLoading is cleared before the
                // today view has finished grouping.
                _uiState.value = _uiState.value.copy(isLoading = false)
            } catch (e: Exception) {
                Log.e("TimelineViewModel", "加载记录失败", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "加载失败: ${e.message}"
                )
            }
        }
    }
    
    /**
     * 处理记录（根据筛选条件过滤并分组）
     */
    fun processRecords(selectedFilter: String) {
        viewModelScope.launch {
            try {
                // Reads the value when the coroutine runs, so it filters whatever the latest load
                // stored.
                val allRecords = _allRecords.value
                Log.d("TimelineViewModel", "处理记录 - 筛选: $selectedFilter, 总记录数: ${allRecords.size}")
                
                // 根据筛选条件过滤记录
                val dateRange = getDateRange(selectedFilter)
                // Half-open test: a record starting exactly at the end bound is excluded, and
                // records whose startTime is missing or unparseable never match.
                val filteredRecords = allRecords.filter { record ->
                    val startTimeStr = record.startTime ?: ""
                    val recordDate = parseISODate(startTimeStr)
                    recordDate != null && recordDate >= dateRange.start && recordDate < dateRange.end
                }
                
                Log.d("TimelineViewModel", "筛选后记录数: ${filteredRecords.size}")
                
                // 按日期分组
                val grouped = groupRecordsByDate(filteredRecords)
                Log.d("TimelineViewModel", "分组后日期数: ${grouped.size}")
                
                _groupedRecords.value = grouped
                
                // 计算统计数据
                val stats = calculateStats(filteredRecords)
                _stats.value = stats
            } catch (e: Exception) {
                Log.e("TimelineViewModel", "处理记录失败", e)
            }
        }
    }
    
    /**
     * 加载贡献图（生成当前年份的数据）
     */
    fun loadContributionGraph() {
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isLoading = true)
                Log.d("TimelineViewModel", "加载贡献图数据...")
                
                // 使用当前年份生成数据
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                
                // 使用当前已加载的记录
                val allRecords = _allRecords.value
                
                // 生成当前年份的完整数据
                val yearData = generateYearData(currentYear, allRecords)
                // Monday-start grid of at least 371 days (53 weeks of 7); the padding days before
                // 1 January and after 31 December are isEmpty and not isThisYear.
                _contributionData.value = yearData
                
                // 计算最大小时数（前端动态归一化用）
                val maxHours = yearData.maxOfOrNull { it.hours } ?: 1f
                
                // 生成月份标签
                val months = generateMonthLabels(yearData)
                _contributionMonths.value = months
                
                // 计算当前月份的索引用于滚动
                val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1 // 1-12
                // Both sides use months 1–12; the match is the week where generateMonthLabels
                // first placed this month.
                val currentMonthLabel = months.find { it.month == currentMonth }
                _scrollToMonth.value = currentMonthLabel?.weekIndex
                
                Log.d("TimelineViewModel", "📊 贡献图加载完成: 月份数=${months.size}, 当前月=$currentMonth")
                
                // maxContribution is the largest single-day hour total. yearData is never empty,
                // so the 1f fallback is not reached, and a year with no records stores 0f, which
                // onContributionDayClick turns into level 0.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    maxContribution = maxHours.toFloat()
                )
            } catch (e: Exception) {
                Log.e("TimelineViewModel", "加载贡献图失败", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "加载贡献图失败: ${e.message}"
                )
            }
        }
    }
    
    /**
     * 处理贡献图日期点击
     */
    fun onContributionDayClick(date: String, count: Int, hours: Float) {
        viewModelScope.launch {
            try {
                android.util.Log.d("TimelineViewModel", "点击日期: $date, 记录数: $count, 时长: ${hours}小时")
                // The date is read in the device zone and locale. A malformed string makes parse
                // throw, which the outer catch logs, so the dialog does not open.
                val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                val clickedDate = dateFormat.parse(date) ?: java.util.Date()
                val calendar = java.util.Calendar.getInstance()
                calendar.time = clickedDate
                val month = calendar.get(java.util.Calendar.MONTH) + 1
                val day = calendar.get(java.util.Calendar.DAY_OF_MONTH)
                val chineseDate = "${month}月${day}日"
                val dayOfWeekNames = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
                val dayOfWeek = dayOfWeekNames[calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1]
                val maxContribution = _uiState.value.maxContribution
                // Buckets the day's share of the year's peak. With a peak of 8 h, 2 h gives 0.25 →
                // level 1, 3 h gives 0.375 → level 2, 7 h gives 0.875 → level 4, and 0 h stays at
                // level 0.
                val level = if (maxContribution != 0f) { val ratio = hours / maxContribution
                    if (ratio == 0f) 0 else when { ratio <= 0.25f -> 1; ratio <= 0.5f -> 2; ratio <= 0.75f -> 3; else -> 4 }
                } else 0
                // Matches TimeRecord.date as an exact string, not the parsed startTime that
                // grouping uses.
                val dayRecords = _allRecords.value.filter { it.date == date }
                // The elvis treats a cached null theme as a miss, so a day without a theme is
                // requested again on each click; getDayThemeForDate returns cached nulls instead.
                val dayTheme = dayThemesCache[date] ?: recordRepository.getDayTheme(date).getOrNull().also { dayThemesCache[date] = it }
                _selectedDayData.value = DayDetailData(date, chineseDate, dayOfWeek, count, hours, level, dayTheme, dayRecords, null)
                // Set after _selectedDayData, so a collector reacting to the flag already sees
                // this day's data.
                _showDayDetailDialog.value = true
                android.util.Log.d("TimelineViewModel", "日期详情已设置: $chineseDate $dayOfWeek, 记录数=${dayRecords.size}")
            } catch (e: Exception) { android.util.Log.e("TimelineViewModel", "处理日期点击失败", e) }
        }
    }
    
    /**
     * 关闭 Day Detail Dialog
     */
    fun closeDayDetailDialog() {
        // Only hides the dialog; _selectedDayData keeps the last day until the next click replaces
        // it.
        _showDayDetailDialog.value = false
    }
    
    // ========== 私有辅助方法 ==========
    
    /**
     * 获取日期范围（本地时区）
     */
    private fun getDateRange(filter: String): DateRange {
        // Works in the device's default zone, unlike getApiDateRange, which uses Asia/Shanghai.
        val today = Calendar.getInstance() // 当前时间
        val start = Calendar.getInstance()
        
        // 设置为当天的开始时间（0点0分0秒）
        start.set(Calendar.HOUR_OF_DAY, 0)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)
        start.set(Calendar.MILLISECOND, 0)
        
        // Every range is start-inclusive and end-exclusive, as processRecords tests it.
        return when (filter) {
            "today" -> {
                // 今天（0点到23:59:59，上限为明天0点）
                val end = start.clone() as Calendar
                end.add(Calendar.DATE, 1)  // 明天0点
                DateRange(start.time, end.time)
            }
            "yesterday" -> {
                // 昨天
                val endDate = Calendar.getInstance()
                endDate.set(Calendar.HOUR_OF_DAY, 0)
                endDate.set(Calendar.MINUTE, 0)
                endDate.set(Calendar.SECOND, 0)
                endDate.set(Calendar.MILLISECOND, 0)
                // Start moves back one day while endDate stays at today's midnight, which gives
                // exactly yesterday: yesterday 00:00 up to today 00:00.
                start.add(Calendar.DATE, -1)
                DateRange(start.time, endDate.time)
            }
            "week" -> {
                // 本周（周一开始到周日结束，ISO 8601标准）
                // Calendar.DAY_OF_WEEK: 1=周日, 2=周一, 3=周二, ..., 7=周六
                val dayOfWeek = start.get(Calendar.DAY_OF_WEEK)
                // 计算需要减去的天数（周一=0, 周二=1, ..., 周日=6）
                val daysToSubtract = if (dayOfWeek == Calendar.SUNDAY) 6 else dayOfWeek - Calendar.MONDAY
                
                // 减去相应天数，停留在本周一的 00:00:00
                start.add(Calendar.DATE, -daysToSubtract)
                
                // 上限为明天此刻（确保包含今天所有记录）
                val end = Calendar.getInstance()
                // The start has already been moved back to Monday 00:00; on a Wednesday
                // (DAY_OF_WEEK 4) that is 2 days back, and on a Sunday 6.
                end.add(Calendar.DATE, 1)
                DateRange(start.time, end.time)
            }
            "month" -> {
                // 本月（1号开始到月底）
                start.set(Calendar.DATE, 1)
                // 上限为明天此刻（确保包含今天所有记录）
                val end = Calendar.getInstance()
                end.add(Calendar.DATE, 1)
                DateRange(start.time, end.time)
            }
            "all" -> {
                // 最近1年（从一年前的此刻开始）
                val yearAgo = today.clone() as Calendar
                // Starts at this moment one year ago, not at midnight. The else branch builds the
                // same range, so an unknown filter behaves like all.
                yearAgo.add(Calendar.YEAR, -1)
                // 上限为明天此刻（确保包含今天所有记录）
                val end = today.clone() as Calendar
                end.add(Calendar.DATE, 1)
                DateRange(yearAgo.time, end.time)
            }
            else -> {
                // 默认最近1年（从一年前的此刻开始）
                val yearAgo = today.clone() as Calendar
                yearAgo.add(Calendar.YEAR, -1)
                // 上限为明天此刻（确保包含今天所有记录）
                val end = today.clone() as Calendar
                end.add(Calendar.DATE, 1)
                DateRange(yearAgo.time, end.time)
            }
        }
    }
    
    /**
     * 按日期分组记录
     */
    private suspend fun groupRecordsByDate(records: List<TimeRecord>): List<DateGroup> {
        // 按日期分组
        val grouped = records.groupBy { record ->
            val startTimeStr = record.startTime ?: ""
            // The group key is the local calendar date of startTime; records that fail to parse
            // map to "" and are dropped by filterKeys, so they appear in no group.
            val date = parseISODate(startTimeStr)
            date?.let { formatDate(it, "yyyy-MM-dd") } ?: ""
        }.filterKeys { it.isNotEmpty() }
        
        // 转换为 DateGroup 列表
        return grouped.map { (dateStr, dateRecords) ->
            val date = try {
                // Parsing the key back in the default zone gives that day's local midnight, which
                // feeds the display date and weekday; the Date() fallback would show today
                // instead.
                SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateStr)
            } catch (e: Exception) { null } ?: Date()
            
            // 计算总时长
            var totalMinutes = 0
            for (record in dateRecords) {
                // Adds per-record minutes from calculateDurationMinutes as they come, including
                // truncated or negative values.
                totalMinutes += calculateDurationMinutes(record.startTime, record.endTime)
            }
            
            // 获取当日主题
            val theme = getDayThemeForDate(dateStr)
            
            // Theme lookups run one date at a time and may reach the repository on a cache miss,
            // which is why this function suspends. The groups are then sorted by their zero-padded
            // yyyy-MM-dd key, which orders them newest first.
            DateGroup(
                date = dateStr,
                displayDate = formatDate(date, "MM月dd日"),
                weekday = getWeekday(date),
                dayTheme = theme,
                recordCount = dateRecords.size,
                totalDuration = formatDuration(totalMinutes),
                records = dateRecords.map { formatRecord(it) },
                isExpanded = false
            )
        }.sortedByDescending { it.date }
    }
    
    /**
     * 获取指定日期的主题（带缓存）
     */
    private suspend fun getDayThemeForDate(date: String): DayTheme? {
        // Uses containsKey rather than a null check, so a failed or themeless lookup is cached as
        // null and not retried.
        if (dayThemesCache.containsKey(date)) {
            return dayThemesCache[date]
        }
        
        // A failed result becomes null through getOrNull.
        val result = recordRepository.getDayTheme(date)
        val theme = result.getOrNull()
        dayThemesCache[date] = theme
        return theme
    }
    
    /**
     * 格式化记录
     */
    private fun formatRecord(record: TimeRecord): RecordItem {
        // Either time may be null; formatTime then gives "", so a record with an unparseable end
        // shows as "09:00 - ".
        val startTime = parseISODate(record.startTime ?: "")
        val endTime = parseISODate(record.endTime ?: "")
        val durationMinutes = calculateDurationMinutes(record.startTime, record.endTime)
        
        // A null id becomes 0 and a null rating 0.
        return RecordItem(
            id = record.id ?: 0,
            date = startTime?.let { formatDate(it, "yyyy年M月d日") } ?: "",
            time = "${formatTime(startTime)} - ${formatTime(endTime)}",
            duration = formatDuration(durationMinutes),
            content = record.content ?: "",
            tags = record.tags,
            images = record.images,
            hierarchicalTags = record.hierarchicalTags,
            rating = record.rating ?: 0
        )
    }
    
    /**
     * 计算统计数据
     */
    private fun calculateStats(records: List<TimeRecord>): StatsData {
        val totalCount = records.size
        var totalMinutes = 0
        for (record in records) {
            totalMinutes += calculateDurationMinutes(record.startTime, record.endTime)
        }
        // Float division keeps fractions: 90 minutes → 1.5, shown as "1.5" by the %.1f format
        // below.
        val totalHours = totalMinutes / 60f
        
        // Active days are distinct local dates. For example, records on two days totalling 3 hours
        // give avgHours 1.5.
        val uniqueDays = records.mapNotNull { record ->
            val startTimeStr = record.startTime ?: ""
            val date = parseISODate(startTimeStr)
            date?.let { formatDate(it, "yyyy-MM-dd") }
        }.distinct().size
        
        val avgHours = if (uniqueDays > 0) totalHours / uniqueDays else 0f
        
        // String.format uses the default locale, so the decimal separator follows the device
        // setting.
        return StatsData(
            totalCount = totalCount,
            totalHours = String.format("%.1f", totalHours),
            activeDays = uniqueDays,
            avgHours = String.format("%.1f", avgHours)
        )
    }
    
    /**
     * 生成一年的贡献图数据（按周补齐到53周）
     */
    private fun generateYearData(year: Int, records: List<TimeRecord>): List<ContributionDay> {
        Log.d("TimelineViewModel", "🔄 开始生成${year}年贡献图数据，输入记录数: ${records.size}")
        val days = mutableListOf<ContributionDay>()
        
        // 构建日期活动映射（只处理当前年份）
        val dateActivities = mutableMapOf<String, MutableList<TimeRecord>>()
        
        // Records are bucketed by the device-local year and date of startTime; records from other
        // years and unparseable ones are skipped.
        for (record in records) {
            val startTimeStr = record.startTime ?: ""
            val date = parseISODate(startTimeStr)
            if (date != null) {
                val cal = Calendar.getInstance()
                cal.time = date
                // 只处理当前年份的记录
                if (cal.get(Calendar.YEAR) == year) {
                    val dateStr = formatDate(date, "yyyy-MM-dd")
                    dateActivities.getOrPut(dateStr) { mutableListOf() }.add(record)
                }
            }
        }
        
        Log.d("TimelineViewModel", "📊 预处理完成，${year}年有效记录分布在 ${dateActivities.size} 天")
        
        // 计算当前年份第一天
        val startDate = Calendar.getInstance()
        // Only the date fields are set, so startDate keeps the current time of day; endDate is
        // cloned from it, which keeps the loop bound below consistent.
        startDate.set(Calendar.YEAR, year)
        startDate.set(Calendar.MONTH, Calendar.JANUARY)
        startDate.set(Calendar.DAY_OF_MONTH, 1)
        
        val startDayOfWeek = startDate.get(Calendar.DAY_OF_WEEK) // 1=周日, 2=周一, ...
        
        // 计算需要填充的空位（转换为周一起始）
        val paddingCount = if (startDayOfWeek == Calendar.SUNDAY) 6 else startDayOfWeek - 2
        
        Log.d("TimelineViewModel", "📊 ${year}年1月1日是星期$startDayOfWeek，需要填充前${paddingCount}天")
        
        // 从1月1日所在周的周一开始
        val cal = startDate.clone() as Calendar
        // The padding count is the number of days from Monday to 1 January: a Monday (2) needs 0,
        // a Wednesday (4) needs 2 and a Sunday (1) needs 6, so the grid always starts on a Monday.
        cal.add(Calendar.DATE, -paddingCount)
        
        // 生成第一周的填充日期（灰色）
        for (i in 0 until paddingCount) {
            val dateStr = formatDate(cal.time, "yyyy-MM-dd")
            days.add(ContributionDay(
                date = dateStr,
                count = 0,
                hours = 0f,
                isEmpty = true,  // 灰色填充
                weekday = cal.get(Calendar.DAY_OF_WEEK),
                month = cal.get(Calendar.MONTH) + 1,
                day = cal.get(Calendar.DAY_OF_MONTH),
                isThisYear = false  // 填充日期不计入颜色计算
            ))
            cal.add(Calendar.DATE, 1)
        }
        
        // 生成当前年份的所有天数
        val endDate = startDate.clone() as Calendar
        // Same time of day as startDate on 1 January of the next year, so before() turns false
        // when cal reaches it, and 31 December is the last real day.
        endDate.set(Calendar.YEAR, year + 1)
        endDate.set(Calendar.MONTH, Calendar.JANUARY)
        endDate.set(Calendar.DAY_OF_MONTH, 1)
        
        // Back to 1 January, which is also where the padding loop left cal.
        cal.time = startDate.time
        
        while (cal.before(endDate)) {
            val dateStr = formatDate(cal.time, "yyyy-MM-dd")
            val activities = dateActivities[dateStr] ?: emptyList()
            
            // 计算当日总时长（分钟）
            val totalMinutes = activities.sumOf { calculateDurationMinutes(it.startTime, it.endTime) }
            // For example, two activities of 45 and 30 minutes give count 2 and hours 1.25.
            val hours = totalMinutes / 60f
            
            days.add(ContributionDay(
                date = dateStr,
                count = activities.size,
                hours = hours,
                isEmpty = false,  // 正常显示
                weekday = cal.get(Calendar.DAY_OF_WEEK),
                month = cal.get(Calendar.MONTH) + 1,
                day = cal.get(Calendar.DAY_OF_MONTH),
                isThisYear = true  // 当前年份日期用于颜色计算
            ))
            
            cal.add(Calendar.DATE, 1)
        }
        
        // 填充剩余空位到53周（371天）
        while (days.size < 371) {
            // Pads up to 371 = 53 × 7. The count can already be higher: a 366-day year starting on
            // a Sunday has 6 + 366 = 372 entries and gets no trailing padding, and
            // generateMonthLabels reads only the first 371.
            val dateStr = formatDate(cal.time, "yyyy-MM-dd")
            days.add(ContributionDay(
                date = dateStr,
                count = 0,
                hours = 0f,
                isEmpty = true,  // 灰色填充
                weekday = cal.get(Calendar.DAY_OF_WEEK),
                month = cal.get(Calendar.MONTH) + 1,
                day = cal.get(Calendar.DAY_OF_MONTH),
                isThisYear = false
            ))
            cal.add(Calendar.DATE, 1)
        }
        
        Log.d("TimelineViewModel", "✅ ${year}年贡献图数据生成完成，共${days.size}天")
        return days
    }
    
    /**
     * 计算时长（分钟）
     */
    private fun calculateDurationMinutes(startTimeStr: String?, endTimeStr: String?): Int {
        val start = parseISODate(startTimeStr ?: "")
        // A missing or unparseable start or end gives 0 minutes.
        if (start == null) return 0
        val end = parseISODate(endTimeStr ?: "")
        if (end == null) return 0
        // Truncates toward zero in whole minutes, so 119 999 ms → 1. An end before the start gives
        // a negative value, which callers add as it is.
        val diffMs = end.time - start.time
        return (diffMs / 1000 / 60).toInt()
    }
    
    /**
     * 解析 ISO 日期（多格式支持）
     */
    private fun parseISODate(isoString: String): Date? {
        // Order matters because DateFormat.parse(String) may stop before the end of the text: a
        // zone-less pattern would also accept a string with an offset and drop the offset, so the
        // zoned patterns are tried first. The last two read the time in the device's default zone.
        val formats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss"
        )
        
        for (format in formats) {
            try {
                return SimpleDateFormat(format, Locale.US).parse(isoString)
            } catch (e: Exception) {
                // 尝试下一个格式
            }
        }
        // An empty string, which callers pass for a null time, fails every pattern and is logged
        // here, so each record without a startTime produces an error log.
        Log.e("TimelineViewModel", "解析日期失败（所有格式）: $isoString")
        return null
    }
    
    /**
     * 格式化日期
     */
    private fun formatDate(date: Date, pattern: String): String {
        // Uses the device's default zone and locale; the date keys in groupRecordsByDate,
        // calculateStats and generateYearData are all produced here.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }
    
    /**
     * 格式化时间
     */
    private fun formatTime(date: Date?): String {
        if (date == null) return ""
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
    }
    
    /**
     * 格式化时长
     */
    private fun formatDuration(minutes: Int): String {
        // 45 → "45分钟", 120 → "2小时", 135 → "2小时15分钟"; a negative total also takes the first branch,
        // for example "-5分钟".
        return if (minutes < 60) {
            "${minutes}分钟"
        } else {
            val hours = minutes / 60
            val mins = minutes % 60
            if (mins > 0) "${hours}小时${mins}分钟" else "${hours}小时"
        }
    }
    
    /**
     * 获取星期
     */
    private fun getWeekday(date: Date): String {
        val cal = Calendar.getInstance()
        cal.time = date
        val weekdays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // directly.
        return weekdays[cal.get(Calendar.DAY_OF_WEEK) - 1]
    }
    
    /**
     * 删除记录
     */
    fun deleteRecord(recordId: Int, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val result = recordRepository.deleteRecord(recordId)
                result.onSuccess {
                    Log.d("TimelineViewModel", "删除记录成功: $recordId")
                    // Clears every filter entry, not only the one in view, because the deleted
                    // record may fall in several ranges.
                    invalidateFilterCache()  // 清除筛选缓存
                    // loadAllRecords launches its own coroutine, so onSuccess runs before the
                    // reload has finished.
                    loadAllRecords() // 重新加载所有记录
                    onSuccess()
                }.onFailure { err ->
                    Log.e("TimelineViewModel", "删除记录失败: ${err.message}")
                    // Errors go only to the callback; uiState.error is not touched here.
                    onError(err.message ?: "删除失败")
                }
            } catch (e: Exception) {
                Log.e("TimelineViewModel", "删除记录异常", e)
                onError("删除失败: ${e.message}")
            }
        }
    }
    
    
    /**
     * 清除错误信息
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
    
    // ========== 搜索方法 ==========

    /**
     * 执行搜索：根据时间段+标签筛选，获取原始数据
     * 关键词搜索在前端内存中过滤
     */
    fun performSearch() {
        // The range is taken from the current period before the old job is cancelled, so only this
        // search writes results.
        val (startDate, endDate) = getSearchDateRange(_searchPeriod.value)

        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _isSearchLoading.value = true
            // A blank tag means no tag filter; the repository receives null.
            val tag = _searchTag.value.ifBlank { null }
            val result = recordRepository.searchRecords(startDate, endDate, tag)
            // The repository turns a cancellation into a failed Result; a search that a newer one
            // cancelled stops here.
            ensureActive()
            // On success the fetched set replaces the old one and the current keyword is applied
            // again. On failure all three search lists are emptied and the message goes to the
            // shared uiState.error.
            if (result.isSuccess) {
                _searchAllRecords.value = result.getOrThrow()
                applyKeywordFilter()
            } else {
                _uiState.value = _uiState.value.copy(error = result.exceptionOrNull()?.message)
                _searchAllRecords.value = emptyList()
                _searchResults.value = emptyList()
                _searchRawResults.value = emptyList()
            }
            // Not reached when ensureActive throws, which leaves the flag to the newer search that
            // caused the cancellation.
            _isSearchLoading.value = false
        }
    }

    /**
     * 设置搜索关键词（前端内存过滤）
     */
    fun setSearchQuery(query: String) {
        _searchQuery.value = query
        // No repository call: a keyword change only filters the last fetched set again.
        applyKeywordFilter()
    }

    /**
     * 设置搜索时间段并重新获取
     */
    fun setSearchPeriod(period: String) {
        _searchPeriod.value = period
        performSearch()
    }

    /**
     * 设置搜索标签并重新获取
     */
    fun setSearchTag(tag: String) {
        // Choosing the active tag again turns it off; tapping the same tag twice returns to no tag
        // filter.
        _searchTag.value = if (_searchTag.value == tag) "" else tag
        performSearch()
    }

    /**
     * 在搜索原始数据上应用关键词过滤（匹配内容或标签）
     */
    private fun applyKeywordFilter() {
        // The trimmed, lowercased query is matched as a substring. For example, "Run" matches the
        // content "morning run" or a tag "Running".
        val query = _searchQuery.value.trim().lowercase()
        val all = _searchAllRecords.value
        val filtered = if (query.isBlank()) all
        else all.filter { r ->
            r.content?.lowercase()?.contains(query) == true ||
            r.tags.any { it.lowercase().contains(query) }
        }
        // Both lists come from the same filtered list, in the same order.
        _searchRawResults.value = filtered
        _searchResults.value = filtered.map { formatRecord(it) }
    }

    /**
     * 清空搜索条件
     */
    fun clearSearch() {
        // Resets inputs and results without cancelling searchJob or starting a new search; the
        // next performSearch uses the three-day period.
        _searchQuery.value = ""
        _searchTag.value = ""
        _searchPeriod.value = "threeDays"
        _searchAllRecords.value = emptyList()
        _searchResults.value = emptyList()
        _searchRawResults.value = emptyList()
    }

    /**
     * 获取搜索时间段对应的日期范围（YYYY-MM-DD）
     */
    private fun getSearchDateRange(period: String): Pair<String, String> {
        // Works in the device zone and returns plain dates with no time or offset, unlike
        // getApiDateRange.
        val now = java.util.Calendar.getInstance()
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
        val endStr = fmt.format(now.time)
        // Spans include today: threeDays goes back 2 days and week goes back 6, giving three and
        // seven calendar days; month starts on the 1st, and any other value starts at the fixed
        // early date in the else branch.
        val startStr = when (period) {
            "today" -> endStr
            "threeDays" -> { now.add(java.util.Calendar.DAY_OF_YEAR, -2); fmt.format(now.time) }
            "week" -> { now.add(java.util.Calendar.DAY_OF_YEAR, -6); fmt.format(now.time) }
            "month" -> {
                now.set(java.util.Calendar.DAY_OF_MONTH, 1)
                fmt.format(now.time)
            }
            else -> { now.set(2020, java.util.Calendar.JANUARY, 1); fmt.format(now.time) }
        }
        return startStr to endStr
    }

    /**
     * 加载指定日期的所有记录（使用 API 日期参数，后端过滤）
     * @param dateStr 日期字符串，格式为 yyyy-MM-dd
     */
    fun loadRecordsForDate(dateStr: String) {
        // Shares currentLoadJob with loadRecordsForFilter, so a date load and a filter load cancel
        // each other.
        currentLoadJob?.cancel()

        currentLoadJob = viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isLoading = true, error = null)

                // Day bounds at +08:00, as in getApiDateRange, not the device zone.
                val startDate = "${dateStr}T00:00:00+08:00"
                val endDate = "${dateStr}T23:59:59+08:00"

                // 只发一个请求获取当天所有记录，后端完成过滤+排序
                val result = recordRepository.getRecords(
                    startDate = startDate,
                    endDate = endDate,
                    limit = 100,
                    page = 1
                )

                result.onSuccess { response ->
                    val uniqueRecords = response.records.distinctBy { it.id }
                    _allRecords.value = uniqueRecords
                    // Grouping here is unfiltered, so this date's records are shown, at most the
                    // 100 from one page.
                    processRecordsFromData(uniqueRecords)
                    _uiState.value = _uiState.value.copy(isLoading = false)
                }

                result.onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = "加载失败: ${error.message}"
                    )
                }
            } catch (e: CancellationException) {
                // 任务被新的加载取消时不显示错误
            } catch (e: Exception) {
                // The CancellationException catch above comes first, so a load cancelled by a
                // newer one shows no error; on the JVM, the coroutine CancellationException is
                // this same java.util.concurrent class.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "加载失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 加载指定日期所在月份的复盘标题（供日历月视图在格子内预览复盘摘要）
     */
    fun loadMonthReviewTitles(year: Int, month: Int) {
        viewModelScope.launch {
            try {
                // month is 1-based here, and the Calendar call below subtracts 1.
                val startDate = String.format("%04d-%02d-01", year, month)
                val calendar = Calendar.getInstance()
                calendar.set(year, month - 1, 1)
                // getActualMaximum gives the real month length; for example, month 2 in a leap
                // year gives lastDay 29.
                val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                val endDate = String.format("%04d-%02d-%02d", year, month, lastDay)

                android.util.Log.d("TimelineVM", "📅 加载月份复盘标题: $startDate ~ $endDate")

                // 1. 加载月度复盘数据
                val reviewsResult = dailyReviewRepository.getDailyReviews(startDate, endDate)
                // A failed fetch counts as no reviews, so this month adds nothing.
                val reviews = reviewsResult.getOrNull() ?: emptyList()

                // 2. 加载日主题数据
                val themesResult = dailyReviewRepository.getDayThemes(startDate, endDate)
                val dayThemes = themesResult.getOrNull() ?: emptyList()
                android.util.Log.d("TimelineVM", "📋 复盘数: ${reviews.size}, 日主题数: ${dayThemes.size}")

                // 3. 构建 date → theme 映射（只要有 theme 就收集）
                var themeMap = dayThemes
                    .filter { !it.theme.isNullOrBlank() }
                    .associate { it.date to it.theme!! }

                android.util.Log.d("TimelineVM", "🗺️ themeMap keys: ${themeMap.keys.take(5)}")

                // 4. 如果批量 API 返回空 theme，尝试逐一请求详细接口
                if (themeMap.isEmpty() && reviews.isNotEmpty()) {
                    android.util.Log.d("TimelineVM", "⚠️ 批量日主题为空，尝试逐一请求...")
                    val fallbackMap = mutableMapOf<String, String>()
                    for (review in reviews) {
                        val dayThemeResult = recordRepository.getDayTheme(review.date)
                        if (dayThemeResult.isSuccess) {
                            val t = dayThemeResult.getOrNull()?.theme
                            if (!t.isNullOrBlank()) {
                                fallbackMap[review.date] = t
                            }
                        }
                    }
                    themeMap = fallbackMap
                    android.util.Log.d("TimelineVM", "🗺️ fallbackMap 共 ${themeMap.size} 条")
                }

                val newDayReviews = mutableMapOf<String, String>()
                for (review in reviews) {
                    // theme 已经在 DayTheme 表中了，直接使用；
                    // 没有 theme 的，从 plainContent 自动提取标题
                    val themeTitle = themeMap[review.date]
                    // Precedence: a non-blank day theme, else the first non-blank line of the
                    // review text, trimmed and cut to 15 characters; a review with no text gets
                    // "".
                    val title = if (themeTitle != null) {
                        themeTitle
                    } else {
                        // 尝试从 plainContent 或 content（剥离 HTML）提取标题
                        val plain = review.plainContent.ifBlank {
                            // Opening block tags become line breaks before the other tags are
                            // removed, so "<p>Run</p><p>Read</p>" yields the lines "Run" and
                            // "Read", and the title is "Run".
                            review.content
                                .replace(Regex("<(p|br|div|li|h[1-6])[^>]*>", RegexOption.IGNORE_CASE), "\n")
                                .replace(Regex("<[^>]*>"), "")
                                .replace("&nbsp;", " ")
                                .trim()
                        }
                        var found = ""
                        for (line in plain.lines()) {
                            if (line.isNotBlank()) {
                                found = line.trim().take(15)
                                break
                            }
                        }
                        found
                    }
                    android.util.Log.d("TimelineVM", "  ${review.date}: themeTitle=$themeTitle -> title='$title'")
                    newDayReviews[review.date] = title
                }
                // Map plus keeps earlier months' entries and lets this month's titles replace
                // existing ones for the same dates.
                _calendarDayReviews.value = _calendarDayReviews.value + newDayReviews
                android.util.Log.d("TimelineVM", "✅ calendarDayReviews 更新完成, 总条目数=${_calendarDayReviews.value.size}")
            } catch (e: Exception) {
                android.util.Log.e("TimelineVM", "❌ 加载月份复盘标题失败", e)
            }
        }
    }

    /**
     * 设置搜索关键词并在内存中过滤
     */
    fun searchRecords(keyword: String) {
        // Same effect as setSearchQuery.
        _searchQuery.value = keyword
        applyKeywordFilter()
    }
    
    /**
     * 生成月份标签
     */
    private fun generateMonthLabels(contributionData: List<ContributionDay>): List<ContributionMonth> {
        val months = mutableListOf<ContributionMonth>()
        val monthSet = mutableSetOf<Int>()
        
        // 遍历53周
        for (weekIndex in 0 until 53) {
            val weekDays = mutableListOf<ContributionDay>()
            for (dayOfWeek in 0 until 7) {
                // Index into the Monday-start grid: week w, slot d is entry w*7+d, so only the
                // first 371 entries are read.
                val index = weekIndex * 7 + dayOfWeek
                if (index < contributionData.size) {
                    weekDays.add(contributionData[index])
                }
            }
            
            if (weekDays.isNotEmpty()) {
                // 取该周第一个属于当前年份的日期所在月份
                val firstDay = weekDays.firstOrNull { it.isThisYear }
                val primaryMonth = firstDay?.month
                
                // Each month is labelled once, at the first week where it is primary, so the
                // labels come out in month order with increasing weekIndex.
                if (primaryMonth != null && !monthSet.contains(primaryMonth)) {
                    monthSet.add(primaryMonth)
                    
                    // 生成中文月份名称
                    val monthName = when (primaryMonth) {
                        1 -> "1月"
                        2 -> "2月"
                        3 -> "3月"
                        4 -> "4月"
                        5 -> "5月"
                        6 -> "6月"
                        7 -> "7月"
                        8 -> "8月"
                        9 -> "9月"
                        10 -> "10月"
                        11 -> "11月"
                        12 -> "12月"
                        else -> "${primaryMonth}月"
                    }
                    
                    // weekIndex is the value loadContributionGraph stores as the scroll target.
                    months.add(ContributionMonth(primaryMonth, monthName, weekIndex))
                }
            }
        }
        
        return months
    }
}
