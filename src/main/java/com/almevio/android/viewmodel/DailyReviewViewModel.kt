/*
 * Backs the daily review screens by loading, caching, saving and deleting daily reviews through
 * DailyReviewRepository, and by reading day themes and time records through RecordRepository.
 * Every result is exposed as a read-only StateFlow that the UI collects. Each public action starts
 * a coroutine in viewModelScope, usually raises a loading flag and clears the error text, then
 * writes the outcome or the failure message back to the flows. The review list is filled by month
 * loads (with an in-memory month cache), by filter loads and by year loads; the last two take
 * turns on listLock and also update the totals and the day-theme map. The AI part chains
 * time-record retrieval, summary generation, Markdown stripping and quota display, and
 * refreshUserQuota reconciles the quota texts after each AI call.
 */
package com.almevio.android.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.DailyReview
import com.almevio.android.data.model.DayTheme
import com.almevio.android.data.repository.DailyReviewRepository
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.network.ApiService
import com.almevio.android.network.QuotaInfo
import com.almevio.android.network.RetrofitClient
import com.almevio.android.utils.TokenManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 每日复盘 ViewModel
 */
class DailyReviewViewModel(private val context: Context) : ViewModel() {
    
    /**
     * repository serves review lists, single reviews, bulk day themes and both AI calls;
     * recordRepository serves single day themes, theme saving and the day's time records.
     */
    private val repository = DailyReviewRepository(context)
    private val recordRepository = RecordRepository(context)

    /** AI 总结状态 */
    sealed class AISummaryState {
        // generateAISummary moves the state from Idle to Loading and then to Success or Error;
        // only resetAISummaryState brings it back to Idle.
        object Idle : AISummaryState()
        object Loading : AISummaryState()
        object Success : AISummaryState()
        data class Error(val message: String) : AISummaryState()
    }

    /**
     * 时间筛选选项
     */
    enum class TimeFilter {
        /**
         * getFilterDateRange turns each value into a start and end date, and the end is today in
         * every case.
         */
        RECENT_MONTH,      // 最近一个月
        RECENT_HALF_YEAR,  // 最近半年
        BY_YEAR,           // 按年度
        ALL                // 全部
    }
    
    // 复盘列表
    private val _reviews = MutableStateFlow<List<DailyReview>>(emptyList())
    /**
     * Kept sorted newest first by comparing yyyy-MM-dd strings, whose text order matches calendar
     * order. Month, filter and year loads replace it whole, while save and delete edit it in
     * place.
     */
    val reviews: StateFlow<List<DailyReview>> = _reviews.asStateFlow()

    // 选中日期的复盘
    private val _selectedReview = MutableStateFlow<DailyReview?>(null)
    val selectedReview: StateFlow<DailyReview?> = _selectedReview.asStateFlow()

    // 今天的复盘
    private val _todayReview = MutableStateFlow<DailyReview?>(null)
    /**
     * Filled by loadTodayReview; saveReview writes here only when the saved date is today's, and
     * deleteReview clears it only for today's date.
     */
    val todayReview: StateFlow<DailyReview?> = _todayReview.asStateFlow()
    
    // 视图模式（列表/画廊）
    private val _viewMode = MutableStateFlow(ViewMode.LIST)
    val viewMode: StateFlow<ViewMode> = _viewMode.asStateFlow()

    // 当前月份（YYYY-MM）
    private val _selectedMonth = MutableStateFlow(formatMonth(Date()))
    /**
     * Must stay in yyyy-MM form, because goToPreviousMonth and goToNextMonth split it on "-" and
     * parse both parts as numbers.
     */
    val selectedMonth: StateFlow<String> = _selectedMonth.asStateFlow()
    
    // 当前年份
    private val _selectedYear = MutableStateFlow(Calendar.getInstance().get(Calendar.YEAR))
    val selectedYear: StateFlow<Int> = _selectedYear.asStateFlow()

    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    /**
     * One flag shared by the today, single-date, save, delete, filter and year loads; each sets it
     * true at its start and false at its end.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    // The list loads (by filter, by year) take it in turn, so the last one asked sets the list.
    private val listLock = Mutex()
    
    // 月份切换过程中的轻量加载状态（用于月导航交互，不触发全屏加载布局）
    private val _isMonthLoading = MutableStateFlow(false)
    /**
     * Only loadReviewsForMonth touches this flag, so month navigation never switches to the
     * full-screen loading layout.
     */
    val isMonthLoading: StateFlow<Boolean> = _isMonthLoading.asStateFlow()

    // 错误信息
    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Holds the last failure text. Every action that sets _isLoading clears it first, and
     * clearError clears it on demand.
     */
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // 本地月份缓存
    private val reviewMonthCache = mutableMapOf<String, List<DailyReview>>()

    // 日主题缓存：date → DayTheme
    private val _dayThemesMap = MutableStateFlow<Map<String, DayTheme>>(emptyMap())
    /**
     * Keyed by the yyyy-MM-dd date. Bulk and fallback loads replace the whole map, while
     * saveReview adds or overwrites one entry.
     */
    val dayThemesMap: StateFlow<Map<String, DayTheme>> = _dayThemesMap.asStateFlow()
    
    // ====== AI总结相关状态 ======
    private val _aiSummaryState = MutableStateFlow<AISummaryState>(AISummaryState.Idle)
    val aiSummaryState: StateFlow<AISummaryState> = _aiSummaryState.asStateFlow()

    private val _aiSummaryContent = MutableStateFlow("")
    /**
     * Holds the summary after Markdown stripping; saveAISummary reads it, and a blank value stops
     * that save with an error.
     */
    val aiSummaryContent: StateFlow<String> = _aiSummaryContent.asStateFlow()

    private val _aiQuotaInfo = MutableStateFlow<QuotaInfo?>(null)
    val aiQuotaInfo: StateFlow<QuotaInfo?> = _aiQuotaInfo.asStateFlow()

    // VIP 状态（用于UI展示"VIP无限次"）
    private val _isVip = MutableStateFlow(false)
    /**
     * Set true from the stored user, from a paid subscription, or from a paid quotaInfo in an AI
     * response; only refreshUserQuota sets it back to false.
     */
    val isVip: StateFlow<Boolean> = _isVip.asStateFlow()

    /**
     * AI 总结额度展示文本
     */
    private val _aiPreCallQuotaText = MutableStateFlow("免费 5 次/月")
    /**
     * The default text stays until refreshUserQuota or an AI response replaces it, and it also
     * stays when the quota fetch fails.
     */
    val aiPreCallQuotaText: StateFlow<String> = _aiPreCallQuotaText.asStateFlow()

    /** AI 语音额度展示文本 */
    private val _aiVoiceQuotaText = MutableStateFlow("免费 5 次/月")
    val aiVoiceQuotaText: StateFlow<String> = _aiVoiceQuotaText.asStateFlow()
    
    // 按时间筛选
    private val _timeFilter = MutableStateFlow(TimeFilter.RECENT_MONTH)
    val timeFilter: StateFlow<TimeFilter> = _timeFilter.asStateFlow()
    
    // 总复盘数
    private val _totalCount = MutableStateFlow(0)
    /**
     * Set only by filter and year loads, from the size of the loaded list, so saving or deleting a
     * review leaves both totals as they were.
     */
    val totalCount: StateFlow<Int> = _totalCount.asStateFlow()
    
    // 总字数
    private val _totalWords = MutableStateFlow(0)
    val totalWords: StateFlow<Int> = _totalWords.asStateFlow()

    /**
     * 视图模式
     */
    enum class ViewMode {
        LIST,      // 列表视图
        GALLERY    // 画廊视图
    }

    /**
     * Each of the three calls launches its own coroutine, so today's review, the recent-month list
     * and the quota texts arrive in whatever order their calls finish.
     */
    init {
        // 初始化时加载今天的复盘
        loadTodayReview()
        
        // 加载默认筛选数据（最近一个月）
        loadReviewsByFilter(_timeFilter.value)
        
        // 拉取用户额度信息（用于UI展示）
        refreshUserQuota()
    }
    
    /**
     * 拉取订阅额度信息（用于UI展示）
     */
    fun refreshUserQuota() {
        // 若本地用户模型已为 VIP，直接按 VIP 展示
        val localUser = TokenManager(context).getUser()
        // A VIP flag already present in the stored user skips the network call entirely and fixes
        // both texts to the unlimited label.
        if (localUser?.actualVIPStatus == true) {
            _isVip.value = true
            _aiPreCallQuotaText.value = "VIP · 无限次"
            _aiVoiceQuotaText.value = "VIP · 无限次"
            return
        }

        viewModelScope.launch {
            try {
                Log.d("RetrofitClient", "createService called for ApiService")
                // Creation errors are logged here and rethrown, so the outer catch handles them
                // like any other failure.
                val service = try {
                    RetrofitClient.getRetrofit(context).create(ApiService::class.java).also {
                        Log.d("RetrofitClient", "Service ApiService created successfully")
                    }
                } catch (e: Exception) {
                    Log.e("RetrofitClient", "Error creating service ApiService", e)
                    throw e
                }
                val res = service.getSubscriptionInfo()

                // A non-successful response or a missing subscription leaves every quota flow
                // unchanged.
                if (res.isSuccessful) {
                    val subscriptionInfo = res.body()?.data?.subscription
                    if (subscriptionInfo != null) {
                        // Paid status and the texts use different tests. An active non-free plan
                        // that is not unlimited counts as VIP but still shows the remaining count;
                        // for example, remaining 3 of a total of 20 gives "剩余 3/20 次".
                        val paid =
                            subscriptionInfo.isUnlimited ||
                                (subscriptionInfo.isActive && subscriptionInfo.planType != "free")
                        _isVip.value = paid

                        _aiPreCallQuotaText.value = if (subscriptionInfo.isUnlimited) {
                            "VIP · 无限次"
                        } else {
                            "剩余 ${subscriptionInfo.aiSummaryQuotaRemaining}/${subscriptionInfo.aiSummaryQuotaTotal} 次"
                        }

                        _aiVoiceQuotaText.value = if (!subscriptionInfo.isUnlimited) {
                            "剩余 ${subscriptionInfo.aiVoiceQuotaRemaining}/${subscriptionInfo.aiVoiceQuotaTotal} 次"
                        } else {
                            "VIP · 无限次"
                        }

                        android.util.Log.d(
                            "DailyReviewVM", "📊 额度加载成功: summary=${_aiPreCallQuotaText.value}, voice=${_aiVoiceQuotaText.value}"
                        )
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("DailyReviewVM", "❌ 拉取额度失败: ${e.message}")
                // 失败不处理，使用默认值即可
            }
        }
    }

    /**
     * 加载今天的复盘
     */
    fun loadTodayReview() {
        // Today's date is formatted when the coroutine runs, so a load started just after midnight
        // asks for the new day.
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            val today = formatDate(Date())
            repository.getDailyReview(today)
                .onSuccess { review ->
                    _todayReview.value = review
                }
                .onFailure { e ->
                    _errorMessage.value = e.message ?: "加载今日复盘失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 加载指定月份的复盘列表
     * 
     * @param month 月份，格式：YYYY-MM
     */
    fun loadReviewsForMonth(month: String) {
        // 先从缓存命中
        reviewMonthCache[month]?.let { cachedReviews ->
            _reviews.value = cachedReviews
            // A cache hit sets the list synchronously and returns without a network call, leaving
            // _isMonthLoading and _errorMessage untouched.
            return
        }

        viewModelScope.launch {
            _isMonthLoading.value = true
            _errorMessage.value = null

            // getMonthRange turns the yyyy-MM month into its first and last day.
            val dateRange = getMonthRange(month)
            repository.getDailyReviews(dateRange.first, dateRange.second)
                .onSuccess { loadedReviews ->
                    val normalizedReviews = loadedReviews.sortedByDescending { it.date }
                    // The cache is filled only here and emptied per month by saveReview and
                    // deleteReview. A failed load stores nothing, so the next call for that month
                    // asks the repository again.
                    reviewMonthCache[month] = normalizedReviews
                    _reviews.value = normalizedReviews
                }
                .onFailure { e ->
                    _errorMessage.value = e.message ?: "加载复盘列表失败"
                }

            _isMonthLoading.value = false
        }
    }

    /**
     * 加载指定日期的复盘
     * 
     * @param date 日期，格式：YYYY-MM-DD
     */
    fun loadReviewForDate(date: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            // The result goes to _selectedReview only; neither the list nor today's review is
            // refreshed from it.
            repository.getDailyReview(date)
                .onSuccess { review ->
                    _selectedReview.value = review
                }
                .onFailure { e ->
                    _errorMessage.value = e.message ?: "加载复盘失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 保存复盘内容
     * 
     * @param date 日期
     * @param content 复盘内容
     * @param title 日主题（可选）
     * @param onSuccess 成功回调
     */
    fun saveReview(
        date: String,
        content: String,
        title: String? = null,
        onSuccess: () -> Unit = {}
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            // 1. 保存复盘内容
            repository.saveDailyReview(date, content)
                .onSuccess { review ->
                    // 更新本地状态
                    if (date == formatDate(Date())) {
                        _todayReview.value = review
                    }

                    // 更新列表中的复盘
                    val currentList = _reviews.value.toMutableList()
                    // Upserts by date: an entry with the same date is replaced, otherwise the
                    // review is appended. The sort below then puts it in place; for example,
                    // saving day 02 into a list of days 03 and 01 gives 03, 02, 01.
                    val index = currentList.indexOfFirst { it.date == date }
                    if (index >= 0) {
                        currentList[index] = review
                    } else {
                        currentList.add(review)
                    }
                    _reviews.value = currentList.sortedByDescending { it.date }

                    // 清除该月份缓存以保证数据一致性
                    val monthKey = date.substring(0, 7)
                    // The first seven characters of a yyyy-MM-dd date are its yyyy-MM cache key,
                    // so date must have that layout. Dropping the entry makes the next month load
                    // fetch fresh data.
                    reviewMonthCache.remove(monthKey)

                    // 2. 保存日主题（如果有）
                    if (!title.isNullOrBlank()) {
                        // The theme is saved only after the review succeeded and only for a
                        // non-blank title. A theme failure is only logged, and the review still
                        // counts as saved.
                        recordRepository.setDayTheme(date, title)
                            .onSuccess { theme ->
                                _dayThemesMap.value = _dayThemesMap.value + (date to theme)
                                android.util.Log.d("DailyReviewVM", "✅ 日主题已保存: $title")
                            }
                            .onFailure { e ->
                                android.util.Log.e("DailyReviewVM", "❌ 日主题保存失败: ${e.message}")
                                // 不阻断主流程，只记录错误
                            }
                    }

                    // 更新选中的复盘
                    _selectedReview.value = review
                    // onSuccess runs after the theme call has returned, so the caller sees both
                    // the review and any theme update in the flows.
                    onSuccess()
                }
                .onFailure { e ->
                    _errorMessage.value = e.message ?: "保存复盘失败"
                }

            // Runs after either branch, so the loading flag is cleared on success and on failure
            // alike.
            _isLoading.value = false
        }
    }

    /**
     * 删除复盘
     * 
     * @param date 日期
     * @param onSuccess 成功回调
     */
    fun deleteReview(date: String, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            repository.deleteDailyReview(date)
                .onSuccess {
                    // 从列表中删除
                    val currentList = _reviews.value.filter { it.date != date }
                    // Filtering drops every entry with that date; a date that is not in the list
                    // leaves the list unchanged.
                    _reviews.value = currentList

                    // 清除该月份缓存以保证数据一致性
                    val monthKey = date.substring(0, 7)
                    // Uses the same yyyy-MM prefix key as saveReview, so the next load of that
                    // month goes back to the repository.
                    reviewMonthCache.remove(monthKey)

                    // 如果是今天，清除今日复盘
                    if (date == formatDate(Date())) {
                        _todayReview.value = null
                    }

                    // 如果当前选中的是这个复盘，清除选中状态
                    if (_selectedReview.value?.date == date) {
                        _selectedReview.value = null
                    }

                    onSuccess()
                }
                .onFailure { e ->
                    _errorMessage.value = e.message ?: "删除复盘失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 切换视图模式
     */
    fun setViewMode(mode: ViewMode) {
        _viewMode.value = mode
    }

    /**
     * 设置当前月份
     */
    fun setSelectedMonth(month: String) {
        _selectedMonth.value = month
        // The month is stored before loading, so the header changes at once even if the load later
        // fails.
        loadReviewsForMonth(month)
    }

    /**
     * 设置选中的复盘
     */
    fun setSelectedReview(review: DailyReview?) {
        _selectedReview.value = review
    }
    
    /**
     * 设置当前年份并加载该年份的所有复盘（用于年视图）
     */
    fun setSelectedYear(year: Int) {
        _selectedYear.value = year
        // Holding listLock keeps this year load and any filter load from overlapping. The lock is
        // released once the list and totals are written, before the day themes arrive.
        viewModelScope.launch { listLock.withLock {
            _isLoading.value = true
            _errorMessage.value = null
            
            // For year Y the range runs from the first to the last day of that whole calendar
            // year.
            val startDate = "$year-01-01"
            val endDate = "$year-12-31"
            
            repository.getDailyReviews(startDate, endDate)
                .onSuccess { loadedReviews ->
                    _reviews.value = loadedReviews.sortedByDescending { it.date }
                    
                    // 更新统计数据
                    _totalCount.value = loadedReviews.size
                    // Totals come from the unsorted list; sorting changes neither the count nor
                    // the word sum.
                    _totalWords.value = loadedReviews.sumOf { it.wordCount }

                    // Themes are fetched in a separate coroutine, so the list can render before
                    // they come back.
                    loadDayThemesAsync(startDate, endDate)
                }
                .onFailure { e ->
                    _errorMessage.value = e.message ?: "加载失败"
                }
            
            _isLoading.value = false
        } }
    }

    /**
     * 清除错误信息
     */
    fun clearError() {
        _errorMessage.value = null
    }
    
    /**
     * 切换时间筛选
     */
    fun setTimeFilter(filter: TimeFilter) {
        _timeFilter.value = filter
        loadReviewsByFilter(filter)
    }
    
    /**
     * 按时间筛选加载数据
     */
    fun loadReviewsByFilter(filter: TimeFilter) {
        viewModelScope.launch { listLock.withLock {
            _isLoading.value = true
            _errorMessage.value = null
            
            // Computed inside the lock, so the range reflects the moment the load actually runs
            // rather than the moment it was requested.
            val (startDate, endDate) = getFilterDateRange(filter)
            
            repository.getDailyReviews(startDate, endDate)
                .onSuccess { loadedReviews ->
                    // 调试：打印第一条数据
                    if (loadedReviews.isNotEmpty()) {
                        val first = loadedReviews.first()
                        Log.d("DailyReviewVM", "第一条复盘数据: date=${first.date}, wordCount=${first.wordCount}, content前50字='${first.content.take(50)}'")
                    }
                    _reviews.value = loadedReviews.sortedByDescending { it.date }
                    
                    // 更新统计数据
                    _totalCount.value = loadedReviews.size
                    _totalWords.value = loadedReviews.sumOf { it.wordCount }

                    // The same range as the list is passed on, so the themes cover the same days.
                    loadDayThemesAsync(startDate, endDate)
                }
                .onFailure { e ->
                    _errorMessage.value = e.message ?: "加载复盘列表失败"
                }
            
            _isLoading.value = false
        } }
    }

    /**
     * 异步加载日主题缓存（不阻塞复盘列表渲染）
     */
    private fun loadDayThemesAsync(startDate: String, endDate: String) {
        viewModelScope.launch {
            // On success the map is replaced by the fetched themes keyed by date; for example,
            // themes for days 01 and 05 give a map with exactly those two keys.
            repository.getDayThemes(startDate, endDate)
                .onSuccess { themes ->
                    _dayThemesMap.value = themes.associateBy { it.date }
                    android.util.Log.d("DailyReviewVM", "✅ 加载了 ${themes.size} 个日主题")
                }
                .onFailure { e ->
                    // 尝试逐个加载（使用RecordRepository的单个API）
                    loadDayThemesFallback()
                }
        }
    }
    
    /**
     * 备用方案：并行加载（使用单个主题API）
     */
    private suspend fun loadDayThemesFallback() {
        // Reads whatever _reviews holds when the fallback starts, not the range of the failed
        // call, and asks for one theme per listed review; an empty list ends with an empty map.
        val reviews = _reviews.value
        android.util.Log.d("DailyReviewVM", "🔍 使用单个API并行加载 ${reviews.size} 个日主题")
        
        val themeMap = mutableMapOf<String, com.almevio.android.data.model.DayTheme>()
        
        // 并行加载所有日主题（使用单个主题API）
        val jobs = reviews.map { review ->
            viewModelScope.async {
                // Each date is fetched in its own async job. Failures and null themes add nothing,
                // so those dates simply have no theme.
                recordRepository.getDayTheme(review.date)
                    .onSuccess { theme ->
                        if (theme != null) {
                            themeMap[review.date] = theme
                        }
                    }
            }
        }
        
        // 等待所有任务完成
        jobs.forEach { it.await() }
        
        // Written once, after every job has been awaited, and it replaces the whole map.
        _dayThemesMap.value = themeMap
        android.util.Log.d("DailyReviewVM", "✅ 并行加载了 ${themeMap.size} 个主题")
    }

    /**
     * 根据筛选类型计算日期范围
     */
    private fun getFilterDateRange(filter: TimeFilter): Pair<String, String> {
        // endDate is formatted before the calendar is moved back, because every branch below
        // changes this same Calendar object in place.
        val today = Calendar.getInstance()
        val endDate = formatDate(today.time)
        
        val startDate = when (filter) {
            TimeFilter.RECENT_MONTH -> {
                // Calendar clamps the day when the earlier month is shorter; for example, day 31
                // moved back into a 30-day month becomes day 30.
                today.add(Calendar.MONTH, -1)
                formatDate(today.time)
            }
            TimeFilter.RECENT_HALF_YEAR -> {
                today.add(Calendar.MONTH, -6)
                formatDate(today.time)
            }
            TimeFilter.BY_YEAR -> {
                // Day 1 of the current year, so BY_YEAR covers the year to date, unlike
                // setSelectedYear, which covers a whole chosen year.
                today.set(Calendar.DAY_OF_YEAR, 1)
                formatDate(today.time)
            }
            TimeFilter.ALL -> {
                // 设置很早的日期以获取所有数据
                today.add(Calendar.YEAR, -10)
                formatDate(today.time)
            }
        }
        
        return Pair(startDate, endDate)
    }

    /**
     * 格式化日期为 YYYY-MM-DD 格式
     */
    private fun formatDate(date: Date): String {
        // Locale.US keeps the digits ASCII, in the same yyyy-MM-dd form that the date comparisons
        // and cache keys rely on.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return formatter.format(date)
    }

    /**
     * 格式化月份为 YYYY-MM 格式
     */
    private fun formatMonth(date: Date): String {
        val formatter = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        return formatter.format(date)
    }

    /**
     * 获取指定月份的日期范围
     * 
     * @param month 月份，格式：YYYY-MM
     * @return Pair<startDate, endDate> 月份的起始日期和结束日期
     */
    private fun getMonthRange(month: String): Pair<String, String> {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar = Calendar.getInstance()
        
        // 解析月份
        val parts = month.split("-")
        // Input must be "yyyy-MM"; a string without "-" or with non-numeric parts throws here.
        val year = parts[0].toInt()
        val monthNum = parts[1].toInt()
        
        // 设置为该月的第一天
        calendar.set(year, monthNum - 1, 1, 0, 0, 0)
        val startDate = formatter.format(calendar.time)
        
        // 设置为该月的最后一天
        calendar.add(Calendar.MONTH, 1)
        // Moving to the first of the next month and back one day gives the last day; for February
        // in a leap year, March 1 minus one day is the 29th.
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        val endDate = formatter.format(calendar.time)
        
        return Pair(startDate, endDate)
    }

    /**
     * 跳转到上一个月
     */
    fun goToPreviousMonth() {
        val currentMonth = _selectedMonth.value
        val parts = currentMonth.split("-")
        val year = parts[0].toInt()
        val month = parts[1].toInt()
        
        val calendar = Calendar.getInstance()
        // Pinning the day to 1 keeps the month step from clamping or skipping a month, and month 1
        // minus one wraps to month 12 of the previous year.
        calendar.set(year, month - 1, 1)
        calendar.add(Calendar.MONTH, -1)
        
        setSelectedMonth(formatMonth(calendar.time))
    }

    /**
     * 跳转到当前月（今天）
     */
    fun goToToday() {
        val todayMonth = formatMonth(Date())
        // Skips the reload and the month-loading flag when the current month is already shown.
        if (_selectedMonth.value != todayMonth) {
            setSelectedMonth(todayMonth)
        }
    }

    /**
     * 跳转到下一个月
     */
    fun goToNextMonth() {
        val currentMonth = _selectedMonth.value
        val parts = currentMonth.split("-")
        val year = parts[0].toInt()
        val month = parts[1].toInt()
        
        val calendar = Calendar.getInstance()
        calendar.set(year, month - 1, 1)
        // Month 12 plus one wraps to month 1 of the next year.
        calendar.add(Calendar.MONTH, 1)
        
        setSelectedMonth(formatMonth(calendar.time))
    }
    
    // ====== AI总结相关方法 ======
    
    /**
     * 生成AI每日总结
     */
    fun generateAISummary(date: String) {
        viewModelScope.launch {
            try {
                _aiSummaryState.value = AISummaryState.Loading
                android.util.Log.d("DailyReviewVM", "🤖 开始生成AI总结: date=$date")
                
                // 1. 获取当天的时间记录
                val startDate = "${date}T00:00:00"
                val endDate = "${date}T23:59:59"
                
                // At most 100 records are requested, so a busier day is summarized from only the
                // records returned.
                val recordsResult = recordRepository.getRecords(
                    startDate = startDate,
                    endDate = endDate,
                    limit = 100
                )
                
                if (recordsResult.isFailure) {
                    val error = recordsResult.exceptionOrNull()
                    val errorMsg = error?.message ?: "获取时间记录失败"
                    android.util.Log.e("DailyReviewVM", "❌ 获取记录失败: $errorMsg")
                    _aiSummaryState.value = AISummaryState.Error("获取时间记录失败：$errorMsg")
                    return@launch
                }
                
                val records = recordsResult.getOrNull()?.records ?: emptyList()
                
                // An empty day is reported as an error instead of being sent to the summary call.
                if (records.isEmpty()) {
                    _aiSummaryState.value = AISummaryState.Error("当天暂无时间记录，无法生成 AI 总结\n\n请先在时间线中记录今日的时间安排")
                    return@launch
                }
                
                android.util.Log.d("DailyReviewVM", "📝 获取到 ${records.size} 条记录")
                
                // 2. 调用AI总结API
                val result = repository.generateAISummary(date, records)
                
                if (result.isSuccess) {
                    // isSuccess was checked just above, so a value is present here.
                    val summaryResponse = result.getOrNull()!!
                    val formattedSummary = formatAISummary(summaryResponse.summary)
                    
                    _aiSummaryContent.value = formattedSummary
                    // A paid quotaInfo sets VIP and the unlimited text, a limited one shows
                    // remaining/total, and otherwise the text stays. The refreshUserQuota call
                    // below launches its own coroutine and may overwrite both _isVip and this text
                    // with the subscription's values.
                    _aiQuotaInfo.value = summaryResponse.quotaInfo
                    _aiSummaryState.value = AISummaryState.Success
                    
                    // 用后端 quotaInfo 更新 VIP 与额度展示
                    summaryResponse.quotaInfo?.let { quota ->
                        if (quota.isPaidUser) {
                            _isVip.value = true
                            _aiPreCallQuotaText.value = "VIP · 无限次"
                        } else if (quota.hasLimit) {
                            _aiPreCallQuotaText.value =
                                "剩余 ${quota.remaining}/${quota.total} 次"
                        }
                    }
                    // 再拉取一次订阅额度
                    refreshUserQuota()
                    
                    android.util.Log.d("DailyReviewVM", "✅ AI总结成功，内容长度: ${formattedSummary.length}")
                    
                } else {
                    val error = result.exceptionOrNull()
                    val errorMsg = error?.message ?: "生成AI总结失败"
                    _aiSummaryState.value = AISummaryState.Error(errorMsg)
                    android.util.Log.e("DailyReviewVM", "❌ AI总结失败: $errorMsg")
                }
                
            } catch (e: Exception) {
                // Exceptions thrown during record loading or generation end here as an Error state
                // carrying their message.
                val errorMsg = e.message ?: "未知错误"
                _aiSummaryState.value = AISummaryState.Error(errorMsg)
                android.util.Log.e("DailyReviewVM", "❌ AI总结异常", e)
            }
        }
    }
    
    /**
     * 保存AI总结内容
     * @param date 日期
     * @param mode "append" 追加到手动输入下方 / "replace" 替换整个手动输入
     */
    fun saveAISummary(date: String, mode: String, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            try {
                val aiContent = _aiSummaryContent.value
                
                // A blank summary is rejected before any save, and the error goes to _errorMessage
                // rather than to the AI state.
                if (aiContent.isBlank()) {
                    _errorMessage.value = "AI总结内容为空"
                    return@launch
                }
                
                // 根据模式决定如何保存
                val finalContent = when (mode) {
                    "append" -> {
                        // 获取现有手动内容
                        val existingReview = _reviews.value.find { it.date == date }
                        // Append reads the existing text from the loaded list, not from the
                        // repository, so a review outside the current list counts as empty. For
                        // example, existing "A" and summary "B" save as A, a blank line, "---", a
                        // blank line, then B.
                        val existingManual = existingReview?.plainContent ?: ""
                        
                        if (existingManual.isNotBlank()) {
                            // 手动内容 + 分隔线 + AI总结
                            "$existingManual\n\n---\n\n$aiContent"
                        } else {
                            // 手动内容为空，直接使用AI总结
                            aiContent
                        }
                    }
                    "replace" -> {
                        // 直接替换，只保存AI总结
                        aiContent
                    }
                    else -> aiContent
                }
                
                // 调用现有的保存方法
                saveReview(date, finalContent, null, onSuccess)
                
                // saveReview launches its own coroutine and returns at once, so this log runs
                // before the save finishes. Save failures reach _errorMessage through saveReview,
                // not through the catch below.
                android.util.Log.d("DailyReviewVM", "💾 AI总结已保存: mode=$mode")
                
            } catch (e: Exception) {
                _errorMessage.value = "保存失败: ${e.message}"
                android.util.Log.e("DailyReviewVM", "❌ 保存AI总结失败", e)
            }
        }
    }
    
    /**
     * 重置AI总结状态（用于关闭对话框后清理）
     */
    fun resetAISummaryState() {
        // Quota texts and _isVip are left as they are.
        _aiSummaryState.value = AISummaryState.Idle
        _aiSummaryContent.value = ""
        _aiQuotaInfo.value = null
    }
    
    /**
     * 格式化AI总结内容，移除Markdown标记
     */
    private fun formatAISummary(content: String): String {
        var text = content
        // (?m) makes ^ match at each line start, so every heading marker and the spaces after it
        // are removed; for example, "## Plan" becomes "Plan".
        text = text.replace(Regex("(?m)^#+\\s+"), "") // 标题
        // Bold is handled before italic so the single-asterisk pattern cannot take paired double
        // asterisks apart. Because "." does not match line breaks, a pair must sit on one line.
        text = text.replace(Regex("\\*\\*(.+?)\\*\\*"), "$1") // 粗体
        text = text.replace(Regex("\\*(.+?)\\*"), "$1")       // 斜体
        // A leading "- " list marker becomes a bullet; for example, "- read" becomes "• read".
        text = text.replace(Regex("(?m)^-\\s+"), "• ")  // 列表
        return text.trim()
    }

    /**
     * 语音整理内容
     */
    fun organizeVoiceReview(
        voiceText: String,
        date: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                android.util.Log.d("DailyReviewVM", "🎤 开始整理语音: 日期=$date, 文本长度=${voiceText.length}")

                val result = repository.organizeVoiceReview(
                    voiceText = voiceText,
                    date = date
                )

                if (result.isSuccess) {
                    val response = result.getOrThrow()
                    android.util.Log.d("DailyReviewVM", "✅ 语音整理成功: 内容长度=${response.organizedContent.length}")

                    // 更新额度信息
                    response.quotaInfo?.let { quotaInfo ->
                        when {
                            // Same quota handling as the summary but for the voice text, and
                            // refreshUserQuota below may overwrite it in the same way.
                            quotaInfo.isPaidUser -> {
                                _isVip.value = true
                                _aiVoiceQuotaText.value = "VIP · 无限次"
                            }
                            quotaInfo.hasLimit -> {
                                _aiVoiceQuotaText.value = "剩余 ${quotaInfo.remaining}/${quotaInfo.total} 次"
                            }
                        }
                    }

                    // 刷新额度显示
                    refreshUserQuota()

                    // 回调结果
                    onSuccess(response.organizedContent)
                }
                // A failed Result reaches onError here, while a successful one has no exception,
                // so exactly one callback runs for each Result.
                result.exceptionOrNull()?.let { error ->
                    val errorMessage = error.message ?: "整理语音内容失败"
                    android.util.Log.e("DailyReviewVM", "❌ 语音整理失败: $errorMessage")
                    onError(errorMessage)
                }
            } catch (e: Exception) {
                android.util.Log.e("DailyReviewVM", "❌ 语音整理异常", e)
                // Thrown exceptions end here and are passed to onError, including one thrown
                // inside the onSuccess callback.
                onError(e.message ?: "未知错误")
            }
        }
    }
}
