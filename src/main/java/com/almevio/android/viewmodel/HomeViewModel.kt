package com.almevio.android.viewmodel

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.DailyReview
import com.almevio.android.data.model.DayTheme
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.CreateQuickButtonRequest
import com.almevio.android.data.model.UpdateQuickButtonRequest
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.User
import com.almevio.android.data.model.UserSettings
import com.almevio.android.data.model.defaultQuickButtons
import com.almevio.android.data.repository.AuthRepository
import com.almevio.android.data.repository.QuickButtonRepository
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.ui.home.components.SummaryStats
import com.almevio.android.ui.workspace.MobileQuickRecordGate
import com.almevio.android.ui.workspace.MobileQuickRecorder
import com.almevio.android.ui.workspace.MobileRecordEvents
import com.almevio.android.ui.workspace.MobileRecordPhotos
import com.almevio.android.ui.workspace.MobileSocialRemote
import com.almevio.android.utils.TimeParser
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
 * 首页 ViewModel
 * 管理今日记录、当前用户信息等状态
 */
class HomeViewModel(private val context: Context) : ViewModel() {

    /**
     * Each repository and the TokenManager is built once from the constructor's context and lives
     * as long as this ViewModel.
     */
    internal val authRepository = AuthRepository(context)
    val recordRepository = RecordRepository(context)
    internal val quickButtonRepository = QuickButtonRepository(context)
    private val todoRepository = TodoRepository(context)
    internal val tokenManager = TokenManager(context)
    /**
     * Per-instance gate used only by createQuickRecord. When begin returns null for a key, the tap
     * is dropped without launching anything.
     */
    private val quickGate = MobileQuickRecordGate()

    // UI 状态
    internal val _uiState = MutableStateFlow(HomeUiState())
    /**
     * Every writer replaces the whole HomeUiState with a copy, so a field changes only when a
     * method names it explicitly.
     */
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    // 当前用户信息
    private val _currentUser = MutableStateFlow<User?>(null)
    /**
     * Filled first from TokenManager's cached user, then from the server. updateTimelineReversed
     * also edits it locally.
     */
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    // 今日记录列表
    private val _todayRecords = MutableStateFlow<List<TimeRecord>>(emptyList())
    /**
     * Replaced when a records request succeeds and emptied when it fails, so a failed load never
     * keeps the previous day's list on screen.
     */
    val todayRecords: StateFlow<List<TimeRecord>> = _todayRecords.asStateFlow()

    // 当日主题
    internal val _dayTheme = MutableStateFlow<DayTheme?>(null)
    /**
     * Set from loadTodayData, setDayTheme and deleteDayTheme. Null means no theme or a failed
     * load.
     */
    val dayTheme: StateFlow<DayTheme?> = _dayTheme.asStateFlow()

    // 每日感悟
    internal val _dailyReview = MutableStateFlow<DailyReview?>(null)
    val dailyReview: StateFlow<DailyReview?> = _dailyReview.asStateFlow()

    // 用户自定义标签列表
    private val _userTags = MutableStateFlow<List<String>>(emptyList())
    /**
     * Taken from the user's settings.customTags, with an empty list when the settings or tags are
     * missing.
     */
    val userTags: StateFlow<List<String>> = _userTags.asStateFlow()

    // 用户标签颜色覆盖
    private val _tagColors = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * Tag name to color string, replaced wholesale from the user's tagColors each time tags load.
     */
    val tagColors: StateFlow<Map<String, String>> = _tagColors.asStateFlow()

    // 解析预览文本
    private val _parsedPreview = MutableStateFlow("")
    /**
     * Empty string whenever the input is blank or fails to parse.
     */
    val parsedPreview: StateFlow<String> = _parsedPreview.asStateFlow()

    // 当前选中的日期
    private val _selectedDate = MutableStateFlow(getTodayDate())
    /**
     * Starts at the device's current date. Changing it only updates this flow, and callers must
     * run loadTodayData themselves to fetch that day.
     */
    val selectedDate: StateFlow<String> = _selectedDate.asStateFlow()

    // 快捷按钮列表
    private val _quickButtons = MutableStateFlow<List<QuickButton>>(emptyList())
    val quickButtons: StateFlow<List<QuickButton>> = _quickButtons.asStateFlow()

    // 快捷按钮加载状态
    private val _isLoadingQuickButtons = MutableStateFlow(false)
    val isLoadingQuickButtons: StateFlow<Boolean> = _isLoadingQuickButtons.asStateFlow()

    // 用户待办列表
    internal val _userTodos = MutableStateFlow<List<Todo>>(emptyList())
    val userTodos: StateFlow<List<Todo>> = _userTodos.asStateFlow()

    // 摘要统计信息
    private val _summaryStats = MutableStateFlow<SummaryStats?>(null)
    val summaryStats: StateFlow<SummaryStats?> = _summaryStats.asStateFlow()

    // 统计信息加载状态
    private val _isLoadingStats = MutableStateFlow(false)
    val isLoadingStats: StateFlow<Boolean> = _isLoadingStats.asStateFlow()

    // 最近3个月的记录（用于热力图）
    private val _menuRecords = MutableStateFlow<List<TimeRecord>>(emptyList())
    /**
     * Written at most once per ViewModel by loadMenuRecords, because a non-empty list makes later
     * calls return early.
     */
    val menuRecords: StateFlow<List<TimeRecord>> = _menuRecords.asStateFlow()

    // 菜单记录加载状态
    private val _isLoadingMenuRecords = MutableStateFlow(false)
    val isLoadingMenuRecords: StateFlow<Boolean> = _isLoadingMenuRecords.asStateFlow()

    // 按日期统计的记录数量 ({yyyy-MM-dd: count})
    private val _recordCountByDate = MutableStateFlow<Map<String, Int>>(emptyMap())
    /**
     * Derived from menuRecords by calculateRecordCountByDate. Days with no records have no key
     * rather than a zero.
     */
    val recordCountByDate: StateFlow<Map<String, Int>> = _recordCountByDate.asStateFlow()

    // 日历预览当天记录
    internal val _calendarPreviewRecords = MutableStateFlow<List<TimeRecord>>(emptyList())
    /**
     * Holds at most five records for the day last requested by loadCalendarPreviewRecords.
     */
    val calendarPreviewRecords: StateFlow<List<TimeRecord>> = _calendarPreviewRecords.asStateFlow()

    // 跟踪 loadTodayData / loadCalendarPreviewRecords 的 Job，切换日期时取消旧任务
    private var loadDataJob: Job? = null
    /**
     * Same cancel-then-replace pattern as loadDataJob, used for the calendar preview.
     */
    private var calendarPreviewJob: Job? = null
    /**
     * Maps a local Uri's string form to the URL it was uploaded to. A retried submit then uploads
     * only the images that had not finished.
     */
    internal val recordPhotoCache = mutableMapOf<String, String>()
    /**
     * Token the cache belongs to. Create and update compare it with the current token before
     * starting, and a mismatch clears recordPhotoCache.
     */
    private var recordPhotoOwner: String? = null

    /**
     * 获取当前时间问候语
     */
    fun getGreeting(): String {
        // Hour bands: 6–11 morning, 12–13 noon, 14–17 afternoon, 18–21 evening, and 22–5 fall to
        // else. For example, hour 13 gives 中午好 and hour 3 gives 夜深了.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return when (hour) {
            in 6..11 -> "早上好"
            in 12..13 -> "中午好"
            in 14..17 -> "下午好"
            in 18..21 -> "晚上好"
            else -> "夜深了"
        }
    }

    /**
     * 获取当前日期（用于 UI 显示），格式：M月D日 周几
     */
    fun getCurrentDateDisplay(): String {
        // Formats the selected date, not the current one. Any exception while formatting is logged
        // and shown as 日期错误.
        return try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // A null parse result falls back to the current moment, so the header then shows
            // today.
            val date = dateFormat.parse(_selectedDate.value) ?: Date()

            val calendar = Calendar.getInstance()
            calendar.time = date

            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val weekdays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
            // array starting at 周日; a Sunday gives index 0.
            val weekday = weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1]

            "${month}月${day}日 $weekday"
        } catch (e: Exception) {
            Log.e("HomeViewModel", "解析日期失败: ${e.message}")
            "日期错误"
        }
    }

    /**
     * 获取今日日期字符串（YYYY-MM-DD）
     */
    fun getTodayDate(): String {
        // Uses the device's time zone and clock, so "today" changes at local midnight.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return dateFormat.format(Date())
    }

    /**
     * 获取昨日日期字符串（YYYY-MM-DD）
     */
    fun getYesterdayDate(): String {
        val calendar = Calendar.getInstance()
        // Calendar.add carries across month and year boundaries, so the first day of a year yields
        // the last day of the previous year.
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return dateFormat.format(calendar.time)
    }

    // 计算下一天日期（YYYY-MM-DD），解析失败时原样返回
    internal fun getNextDay(date: String): String {
        // Expects three numeric parts separated by "-". A missing part or a non-number throws, and
        // the catch returns the input unchanged.
        return try {
            val parts = date.split("-")
            val cal = java.util.Calendar.getInstance()
            // Calendar months are zero-based, hence the minus one. The time of day stays at the
            // current time, which does not affect the date fields read back.
            cal.set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt())
            // Adding one day carries over month ends, so the 28th of February in a non-leap year
            // becomes the 1st of March.
            cal.add(java.util.Calendar.DAY_OF_MONTH, 1)
            // Month and day are zero-padded to two digits, so month 3 and day 1 come out as
            // "-03-01".
            String.format("%d-%02d-%02d",
                cal.get(java.util.Calendar.YEAR),
                cal.get(java.util.Calendar.MONTH) + 1,
                cal.get(java.util.Calendar.DAY_OF_MONTH))
        } catch (_: Exception) { date }
    }

    /**
     * 切换选中日期
     */
    fun setSelectedDate(date: String) {
        // Only changes the flow. No data request is made here.
        _selectedDate.value = date
    }

    /**
     * 切换到今天
     */
    fun selectToday() {
        _selectedDate.value = getTodayDate()
    }

    /**
     * 切换到昨天
     */
    fun selectYesterday() {
        _selectedDate.value = getYesterdayDate()
    }

    /**
     * 获取日期显示文本
     */
    fun getDateDisplayText(date: String): String {
        // Today and yesterday are recomputed on every call, so the labels stay correct after
        // midnight. Other dates are shown as M月D日 without the year.
        return when (date) {
            getTodayDate() -> "今天"
            getYesterdayDate() -> "昨天"
            else -> {
                try {
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val parsedDate = dateFormat.parse(date)
                    val calendar = Calendar.getInstance()
                    // A null parse result fails on !! and, like a ParseException, lands in the
                    // catch that returns the raw string.
                    calendar.time = parsedDate!!

                    val month = calendar.get(Calendar.MONTH) + 1
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    "${month}月${day}日"
                } catch (e: Exception) {
                    date
                }
            }
        }
    }

    /**
     * 加载当前用户信息
     */
    fun loadCurrentUser() {
        // Runs in two phases: the cached user appears at once, then the server copy replaces it.
        // Tags are loaded only after the server call succeeds.
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "Loading current user...")

                // ✅ 先从 TokenManager 读取本地缓存（快速显示）
                val localUser = tokenManager.getUser()
                // A missing cached user leaves the current value as it is, rather than setting it
                // to null.
                if (localUser != null) {
                    _currentUser.value = localUser
                }

                // ✅ 尝试从服务器获取最新用户信息
                authRepository.fetchCurrentUser().onSuccess { user ->
                    _currentUser.value = user

                    // ✅ 用户数据加载成功后，加载用户标签
                    loadUserTags()
                }.onFailure { exception ->
                    Log.e("HomeViewModel", "Failed to fetch user from server: ${exception.message}")

                    // ✅ 有本地数据时不显示错误，只有在没有任何数据时才显示错误
                    if (localUser == null) {
                        // The error is shown only when nothing was cached, so a signed-in user
                        // with a cached profile sees no message when offline.
                        _uiState.value = _uiState.value.copy(
                            error = "加载用户信息失败: ${exception.message}"
                        )
                    }
                }
            } catch (e: Exception) {
                // Reached when the token read or the repository call throws instead of returning a
                // failed Result. The error is then set even if a cached user is already on screen.
                Log.e("HomeViewModel", "Error loading user", e)
                _uiState.value = _uiState.value.copy(
                    error = "加载用户信息失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 更新时间轴排列方向
     */
    fun updateTimelineReversed(isReversed: Boolean) {
        // 乐观更新：直接修改本地 StateFlow
        val current = _currentUser.value
        // With no user loaded, nothing changes locally but the save request below still runs.
        if (current != null) {
            // When settings are null, a new UserSettings is built with only timelineReversed set
            // and the other fields at their defaults.
            val updatedSettings = current.settings?.copy(timelineReversed = isReversed)
                ?: UserSettings(timelineReversed = isReversed)
            _currentUser.value = current.copy(settings = updatedSettings)
        }
        // 再通过 API 保存到服务器（不重新拉取用户数据）
        viewModelScope.launch {
            // Starts after the local update, so the timeline order changes before the request
            // completes. The user is not fetched again afterwards.
            authRepository.saveTimelineReversed(isReversed)
        }
    }

    /**
     * 加载历史数据（根据日期）
     */
    fun loadTodayData(date: String = getTodayDate()) {
        // 取消上一次加载任务，防止快速切换日期时旧响应覆盖新状态
        loadDataJob?.cancel()
        // The new job reference replaces the old one only after cancel, so cancel never targets
        // the job being started.
        loadDataJob = viewModelScope.launch {
            try {
                // Clears any earlier error as the load begins, so a stale message does not show
                // beside fresh data.
                _uiState.value = _uiState.value.copy(isLoading = true, error = null)
                Log.d("HomeViewModel", "Loading today's data for date: $date")

                // 获取选定日期的开始和结束时间
                val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
                val calendar = Calendar.getInstance()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // Day bounds use the device zone. With a +08:00 zone the range is
                // 00:00:00.000+08:00 to 23:59:59.999+08:00 of that day. An unparseable date falls
                // back to today's bounds.
                calendar.time = dateFormat.parse(date) ?: Date()
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                val startOfDay = isoFormat.format(calendar.time)

                calendar.set(Calendar.HOUR_OF_DAY, 23)
                calendar.set(Calendar.MINUTE, 59)
                calendar.set(Calendar.SECOND, 59)
                calendar.set(Calendar.MILLISECOND, 999)
                val endOfDay = isoFormat.format(calendar.time)

                // 依次请求记录、当日主题和每日感悟，再统一处理结果
                val recordsResult = recordRepository.getRecords(
                    startDate = startOfDay,
                    endDate = endOfDay,
                    limit = 100
                )
                // The three requests run one after another in this coroutine. Each Result is
                // handled on its own, so a failed theme does not discard records that loaded.
                val themeResult = recordRepository.getDayTheme(date)
                val reviewResult = recordRepository.getDailyReview(date)
                // The repositories turn a cancellation into a failed Result, so a job that a newer
                // date cancelled stops here instead of applying its results.
                ensureActive()

                recordsResult.onSuccess { recordsResponse ->
                    val records = recordsResponse.records
                    Log.d("HomeViewModel", "Fetched ${records.size} records for date: $date")
                    _todayRecords.value = records
                    Log.d("HomeViewModel", "Loaded ${records.size} records for $date")

                    // 添加详细日志：检查每条记录的图片数据
                    records.forEach { record ->
                        Log.d("HomeViewModel", "📋 ${record.content} - 图片数量: ${record.images?.size ?: 0}")
                        record.images?.forEach { imageUrl ->
                            Log.d("HomeViewModel", "  📷 $imageUrl")
                        }
                    }

                    // 更新 UI 状态
                    val totalDuration = records.sumOf { it.duration?.toDouble() ?: 0.0 }
                    val tagCounts = records.flatMap { it.tags }
                        .groupingBy { it }
                        .eachCount()
                    // Picks the most frequent tag across the day's records, for example "work"
                    // from [work, read, work]. With no tags the value is "-".
                    val topTag = tagCounts.maxByOrNull { it.value }?.key ?: "-"

                    _uiState.value = _uiState.value.copy(
                        totalDuration = totalDuration.toFloat(),
                        mainTag = topTag
                    )
                }.onFailure { error ->
                    Log.e("HomeViewModel", "Failed to load records: ${error.message}")
                    _todayRecords.value = emptyList()
                    _uiState.value = _uiState.value.copy(totalDuration = 0f, mainTag = "-")
                }

                // ✅ 当日主题
                themeResult
                    .onSuccess { theme ->
                        _dayTheme.value = theme
                        Log.d("HomeViewModel", "✅ Loaded day theme: ${theme?.theme}, level: ${theme?.level}, date: ${theme?.date}")
                        Log.d("HomeViewModel", "✅ _dayTheme.value is now: ${_dayTheme.value}")
                    }
                    .onFailure { error ->
                        Log.e("HomeViewModel", "❌ Failed to load theme: ${error.message}")
                        // Resetting to null keeps the previously viewed date's theme from
                        // appearing under the new date.
                        _dayTheme.value = null
                    }

                // ✅ 每日感悟
                reviewResult
                    .onSuccess { review ->
                        _dailyReview.value = review
                        Log.d("HomeViewModel", "✅ Loaded daily review: wordCount=${review?.wordCount}")
                    }
                    .onFailure { error ->
                        Log.e("HomeViewModel", "❌ Failed to load review: ${error.message}")
                        // Same reset as the theme, so a failed review load shows no review rather
                        // than the previous one.
                        _dailyReview.value = null
                    }

                // isLoading is cleared only after all three results have been applied.
                _uiState.value = _uiState.value.copy(isLoading = false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Error loading today's data", e)
                _uiState.value = _uiState.value.copy(
                    error = "加载数据失败: ${e.message}",
                    isLoading = false
                )
            }
        }
    }

    /**
     * 加载指定日期的记录（用于日历预览）
     */
    fun loadCalendarPreviewRecords(date: String) {
        // 取消上一次预览任务
        calendarPreviewJob?.cancel()
        // Preview bounds are whole local days, sent as UTC instants, and the end is the next local
        // midnight. In a UTC+0 zone date D gives DT00:00:00.000Z to (D+1)T00:00:00.000Z.
        calendarPreviewJob = viewModelScope.launch {
            try {
                val calendar = Calendar.getInstance().apply {
                    time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date) ?: Date()
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                // The calendar is shifted after the start string is formatted, so both ends come
                // from the same midnight.
                val startDate = isoFormat.format(calendar.time)
                calendar.add(Calendar.DATE, 1)
                val endDate = isoFormat.format(calendar.time)

                // The request limit of 5 and take(5) both cap the preview at five records.
                recordRepository.getRecords(startDate = startDate, endDate = endDate, limit = 5)
                    .onSuccess { response ->
                        _calendarPreviewRecords.value = response.records.take(5)
                    }
                    .onFailure {
                        // Both a failed Result and a thrown exception empty the preview, so the
                        // previous day's records never stay under a new date.
                        _calendarPreviewRecords.value = emptyList()
                    }
            } catch (_: Exception) {
                _calendarPreviewRecords.value = emptyList()
            }
        }
    }

    /**
     * 解析 ISO 日期字符串，依次尝试多种格式
     */
    private fun parseISODate(isoString: String): Date? {
        // 尝试多种格式
        val formats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss"
        )

        for (pattern in formats) {
            try {
                val sdf = SimpleDateFormat(pattern, Locale.US)
                return sdf.parse(isoString)
            } catch (e: Exception) {
                // 继续尝试下一个格式
            }
        }

        Log.e("HomeViewModel", "Failed to parse date with all formats: $isoString")
        return null
    }

    /**
     * 加载用户自定义标签
     * ✅ 优先从 currentUser 的 settings 读取标签
     */
    fun loadUserTags() {
        // Looks for the user in memory first, then in TokenManager's cache, and only then on the
        // server.
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "Loading user tags...")

                // ✅ 从 currentUser 的 settings.customTags 提取标签
                val user = _currentUser.value ?: tokenManager.getUser()
                if (user != null) {
                    val tags = user.settings?.customTags ?: emptyList()
                    _userTags.value = tags
                    // 标签颜色随用户数据一并下发
                    _tagColors.value = user.tagColors ?: emptyMap()
                    Log.d("HomeViewModel", "✅ User tags loaded from settings.customTags: ${tags.size} tags")
                    Log.d("HomeViewModel", "Tags: $tags")
                } else {
                    Log.w("HomeViewModel", "❌ No user found, cannot load tags")

                    // 如果没有用户数据，尝试从服务器获取
                    authRepository.fetchCurrentUser().onSuccess { fetchedUser ->
                        _currentUser.value = fetchedUser
                        val tags = fetchedUser.settings?.customTags ?: emptyList()
                        _userTags.value = tags
                        _tagColors.value = fetchedUser.tagColors ?: emptyMap()
                        Log.d("HomeViewModel", "✅ User tags loaded from server: ${tags.size} tags")
                    }.onFailure { exception ->
                        Log.e("HomeViewModel", "❌ Failed to fetch user for tags: ${exception.message}")
                    }
                }
            } catch (e: Exception) {
                // Errors are only logged, leaving the previous tags and colors in place.
                Log.e("HomeViewModel", "Error loading user tags", e)
            }
        }
    }

    /**
     * 更新时间输入预览
     */
    fun updateTimePreview(input: String) {
        // Blank input clears the preview without calling the parser.
        if (input.isBlank()) {
            _parsedPreview.value = ""
            return
        }

        val result = TimeParser.parseTimeInput(input)
        // A failed parse shows an empty preview rather than an error message.
        _parsedPreview.value = if (result.success) {
            TimeParser.generatePreview(result)
        } else {
            ""
        }
    }

    /**
     * 根据用户输入创建记录
     * 提交中时忽略重复调用；date 为记录所在日期
     */
    fun createRecordFromInput(
        inputText: String,
        selectedTags: List<String> = emptyList(),
        selectedImages: List<Uri> = emptyList(),
        rating: Int = 0,
        todoId: Int? = null,
        context: android.content.Context,
        date: String = getTodayDate()
    ) {
        // isSubmitting is set synchronously before the launch below, so a second tap on the main
        // thread returns here.
        if (_uiState.value.isSubmitting) return
        val currentToken = tokenManager.getToken()
        // The cache is tied to the token read now. If the account differs from the one that filled
        // it, all cached URLs are dropped.
        if (recordPhotoOwner != currentToken) {
            recordPhotoOwner = currentToken
            recordPhotoCache.clear()
        }

        // 最多 9 张图片
        if (selectedImages.size > 9) {
            _uiState.value = _uiState.value.copy(
                error = "最多选择 9 张图片，原草稿已保留"
            )
            return
        }

        // Clears the previous error together with raising the flag, so the UI never shows an old
        // error during a new submit.
        _uiState.value = _uiState.value.copy(isSubmitting = true, isRecordCreated = false, error = null)

        viewModelScope.launch {
            try {
                // The owner-guarded suspend version parses the time, uploads the images and
                // creates the record (split when it crosses midnight).
                createRecordFromInput(
                    inputText = inputText,
                    date = date,
                    selectedImages = selectedImages,
                    owner = currentToken,
                    context = context,
                    todoId = todoId,
                    selectedTags = selectedTags,
                    rating = rating
                )
                if (_uiState.value.isRecordCreated) {
                    MobileRecordEvents.changed()
                    loadUserTodos()
                    loadQuickButtons()
                }
            } finally {
                _uiState.value = _uiState.value.copy(isSubmitting = false)
            }
        }
    }

    /**
     * 设置当日主题
     */
    fun setDayTheme(date: String, theme: String, level: Int? = null) {
        viewModelScope.launch {
            // A failed Result sets the raw error message, while a thrown exception gets the "保存主题失败"
            // prefix instead.
            try {
                android.util.Log.d("HomeViewModel", "📝 Setting day theme: $theme, level: $level, date: $date")

                val result = recordRepository.setDayTheme(
                    date = date,
                    theme = theme,
                    level = level
                )

                result.onSuccess { dayThemeData ->
                    android.util.Log.d("HomeViewModel", "✅ Day theme saved successfully: ${dayThemeData.theme}, level: ${dayThemeData.level}")
                    // Store the returned theme first, so _dayTheme holds the saved value before the reload
                    // below runs.
                    _dayTheme.value = dayThemeData
                    android.util.Log.d("HomeViewModel", "✅ _dayTheme.value updated to: ${_dayTheme.value}")
                    _uiState.value = _uiState.value.copy(
                        message = "主题已保存"
                    )
                    // 重新加载数据
                    android.util.Log.d("HomeViewModel", "🔄 Reloading today's data...")
                    // Reload the same date that was just saved.
                    loadTodayData(date)
                }.onFailure { error ->
                    android.util.Log.e("HomeViewModel", "❌ Failed to save theme: ${error.message}")
                    _uiState.value = _uiState.value.copy(
                        error = error.message
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("HomeViewModel", "❌ Error saving theme", e)
                _uiState.value = _uiState.value.copy(
                    error = "保存主题失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 删除当日主题
     */
    fun deleteDayTheme(date: String) {
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "Deleting day theme for date: $date")
                val result = recordRepository.deleteDayTheme(date)

                // The local theme is cleared before the reload, so the screen drops it without waiting for
                // loadTodayData(date) to finish.
                result.onSuccess {
                    // 清空当前主题
                    _dayTheme.value = null
                    _uiState.value = _uiState.value.copy(
                        message = "主题已删除"
                    )
                    Log.d("HomeViewModel", "Day theme deleted successfully")

                    // 重新加载数据
                    Log.d("HomeViewModel", "🔄 Reloading today's data...")
                    loadTodayData(date)
                }

                result.onFailure { error ->
                    Log.e("HomeViewModel", "Failed to delete theme: ${error.message}")
                    _uiState.value = _uiState.value.copy(
                        error = error.message
                    )
                }
            } catch (e: Exception) {
                // Thrown exceptions, including any from the reload, get a prefixed message; Result
                // failures pass error.message as is, which may be null.
                Log.e("HomeViewModel", "Error deleting theme", e)
                _uiState.value = _uiState.value.copy(
                    error = "删除主题失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 保存每日感悟
     */
    fun saveDailyReview(date: String, content: String) {
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "📝 Saving daily review for date: $date")

                val result = recordRepository.saveDailyReview(
                    date = date,
                    content = content
                )

                // The repository's returned review replaces local state, so content and wordCount match
                // what was stored before the reload.
                result.onSuccess { review ->
                    Log.d("HomeViewModel", "✅ Review saved: ${review.wordCount} words")
                    _dailyReview.value = review
                    _uiState.value = _uiState.value.copy(
                        message = "复盘已保存"
                    )

                    // 重新加载数据
                    loadTodayData(date)
                }

                result.onFailure { error ->
                    Log.e("HomeViewModel", "❌ Failed to save review: ${error.message}")
                    _uiState.value = _uiState.value.copy(
                        error = error.message
                    )
                }
            } catch (e: Exception) {
                // Thrown exceptions, including any from loadTodayData, get a prefixed message; Result
                // failures show error.message unprefixed.
                Log.e("HomeViewModel", "❌ Error saving review", e)
                _uiState.value = _uiState.value.copy(
                    error = "保存复盘失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 删除每日感悟
     */
    fun deleteDailyReview(date: String) {
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "Deleting daily review for date: $date")
                val result = recordRepository.deleteDailyReview(date)

                // On success the local review is cleared first, so the screen drops it at once;
                // loadTodayData(date) then refreshes the rest of that day.
                result.onSuccess {
                    // 清空当前复盘
                    _dailyReview.value = null
                    _uiState.value = _uiState.value.copy(
                        message = "复盘已删除"
                    )
                    Log.d("HomeViewModel", "Review deleted successfully")

                    // 重新加载数据
                    loadTodayData(date)
                }

                result.onFailure { error ->
                    Log.e("HomeViewModel", "Failed to delete review: ${error.message}")
                    _uiState.value = _uiState.value.copy(
                        error = error.message
                    )
                }
            } catch (e: Exception) {
                // Thrown exceptions, including any from the reload, get a prefixed message; Result
                // failures pass error.message through unchanged.
                Log.e("HomeViewModel", "Error deleting review", e)
                _uiState.value = _uiState.value.copy(
                    error = "删除复盘失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 清除错误信息
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    /**
     * 加载快捷按钮列表
     */
    fun loadQuickButtons() {
        // Falls back to defaultQuickButtons only when the list is empty, so a failed refresh keeps
        // any buttons already shown.
        viewModelScope.launch {
            try {
                _isLoadingQuickButtons.value = true
                Log.d("HomeViewModel", "Loading quick buttons...")

                val result = quickButtonRepository.getQuickButtons()

                // isSuccess is checked first, so getOrThrow here cannot throw.
                if (result.isSuccess) {
                    val buttonsData = result.getOrThrow()
                    _quickButtons.value = buttonsData.buttons
                    Log.d("HomeViewModel", "✅ Quick buttons loaded: ${buttonsData.buttons.size} buttons")
                } else {
                    Log.e("HomeViewModel", "❌ Failed to load quick buttons: ${result.exceptionOrNull()?.message}")
                    // 加载失败且列表为空时，使用默认快捷按钮
                    if (_quickButtons.value.isEmpty()) {
                        _quickButtons.value = defaultQuickButtons
                    }
                }

                // The flag is cleared on both the success and failure paths. The catch below
                // covers exceptions thrown by the call itself.
                _isLoadingQuickButtons.value = false
            } catch (e: Exception) {
                Log.e("HomeViewModel", "❌ Error loading quick buttons", e)
                _isLoadingQuickButtons.value = false
                // 发生错误且列表为空时使用默认快捷按钮
                if (_quickButtons.value.isEmpty()) {
                    _quickButtons.value = defaultQuickButtons
                }
            }
        }
    }

    /**
     * 加载用户待办列表
     */
    fun loadUserTodos() {
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "Loading user todos...")

                val result = todoRepository.getTodos(
                    startDate = null,
                    endDate = null,
                    completed = null,  // 不筛选完成状态，加载所有待办
                    limit = 100
                )

                if (result.isSuccess) {
                    val todosResponse = result.getOrThrow()
                    _userTodos.value = todosResponse.todos
                    Log.d("HomeViewModel", "✅ User todos loaded: ${todosResponse.todos.size} todos")
                } else {
                    Log.e("HomeViewModel", "❌ Failed to load user todos: ${result.exceptionOrNull()?.message}")
                    // 加载失败时置为空列表
                    _userTodos.value = emptyList()
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "❌ Error loading user todos", e)
                _userTodos.value = emptyList()
            }
        }
    }

    /**
     * 创建快捷按钮记录
     */
    fun createQuickRecord(button: QuickButton, date: String = getTodayDate()) {
        val authority = tokenManager.getToken()
        // The gate key combines id, name and date. Button 3 named "Read" on date D gives
        // "3:Read:D", and begin returning null drops the tap.
        val ticket = quickGate.begin("${button.id}:${button.name}:$date", authority) ?: return
        viewModelScope.launch {
            var saved = false
            try {
                // A recorder is built for each tap. It shares MobileQuickRecordGate.shared and
                // reads the live token through the lambda.
                MobileQuickRecorder(
                    MobileSocialRemote(context),
                    MobileQuickRecordGate.shared
                ) { tokenManager.getToken() }.save(button, date)
                // If the ticket is no longer current for the token read now, the coroutine returns
                // without refreshing, and saved stays false.
                if (!quickGate.current(ticket, tokenManager.getToken())) return@launch
                saved = true
                MobileRecordEvents.changed()
                loadTodayData(date)
                _uiState.value = _uiState.value.copy(error = null, message = "记录已创建")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // An error is shown only while the ticket is still current for the present token.
                if (quickGate.current(ticket, tokenManager.getToken())) {
                    _uiState.value = _uiState.value.copy(
                        error = error.message ?: "保存结果未确认，请先刷新核对"
                    )
                }
            } finally {
                // finish runs on every path, including the early return, failures and
                // cancellation, and reports whether the save was confirmed.
                quickGate.finish(ticket, saved, tokenManager.getToken())
            }
        }
    }

    /**
     * 删除指定按钮
     */
    fun deleteQuickButton(buttonId: Int) {
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "Deleting quick button: id=$buttonId")

                val result = quickButtonRepository.deleteQuickButton(buttonId)

                result.onSuccess {
                    Log.d("HomeViewModel", "✅ Quick button deleted")
                    // The success message is set only after loadQuickButtons() returns; if it throws, the
                    // catch below sets an error instead.
                    loadQuickButtons()
                    _uiState.value = _uiState.value.copy(message = "快捷按钮已删除")
                }

                // error.message is passed as is, so a null message sets error to null.
                result.onFailure { error ->
                    Log.e("HomeViewModel", "❌ Failed to delete quick button: ${error.message}")
                    _uiState.value = _uiState.value.copy(
                        error = error.message
                    )
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "❌ Error deleting quick button", e)
                _uiState.value = _uiState.value.copy(
                    error = "删除失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 保存/编辑快捷按钮
     */
    fun saveQuickButton(button: QuickButton) {
        viewModelScope.launch {
            // Failures arrive in two ways: a failed Result, handled in onFailure with the raw message, or
            // a thrown exception, caught below and given the "保存失败" prefix.
            try {
                // ✅ 每次保存时都输出详细调试信息
                android.util.Log.d("HomeViewModel", "========== 保存快捷按钮到后端 ==========")
                android.util.Log.d("HomeViewModel", "按钮ID: ${button.id}")
                android.util.Log.d("HomeViewModel", "按钮名称: ${button.name}")
                android.util.Log.d("HomeViewModel", "图标: ${button.icon}")
                android.util.Log.d("HomeViewModel", "开始时间: ${button.startTime}")
                android.util.Log.d("HomeViewModel", "结束时间: ${button.endTime}")
                android.util.Log.d("HomeViewModel", "标签: ${button.tags}")
                android.util.Log.d("HomeViewModel", "评分: ${button.rating}")

                // A null id means the button has not been stored yet, so it is created; any other id
                // updates that record. Both requests carry the same six fields.
                val result = if (button.id == null) {
                    // 新建快捷按钮
                    android.util.Log.d("HomeViewModel", "操作: 新建快捷按钮")
                    val request = CreateQuickButtonRequest(
                        icon = button.icon,
                        name = button.name,
                        tags = button.tags,
                        startTime = button.startTime,
                        endTime = button.endTime,
                        rating = button.rating
                    )
                    android.util.Log.d("HomeViewModel", "请求数据: startTime=${request.startTime}, endTime=${request.endTime}")
                    quickButtonRepository.createQuickButton(request)
                } else {
                    // 更新快捷按钮
                    android.util.Log.d("HomeViewModel", "操作: 更新快捷按钮 ID=${button.id}")
                    val request = UpdateQuickButtonRequest(
                        icon = button.icon,
                        name = button.name,
                        tags = button.tags,
                        startTime = button.startTime,
                        endTime = button.endTime,
                        rating = button.rating
                    )
                    android.util.Log.d("HomeViewModel", "请求数据: startTime=${request.startTime}, endTime=${request.endTime}")
                    quickButtonRepository.updateQuickButton(button.id, request)
                }

                result.onSuccess { savedButton ->
                    android.util.Log.d("HomeViewModel", "✅ 快捷按钮保存成功")
                    android.util.Log.d("HomeViewModel", "返回数据: id=${savedButton.id}, name=${savedButton.name}, startTime=${savedButton.startTime}, endTime=${savedButton.endTime}")
                    android.util.Log.d("HomeViewModel", "==========================================")
                    // Reload the list from the repository so it includes the saved button, with any id
                    // assigned on creation.
                    loadQuickButtons()  // 重新加载列表
                    // copy keeps the rest of the UI state, and only successMessage changes.
                    _uiState.value = _uiState.value.copy(
                        message = "快捷按钮已保存"
                    )
                }.onFailure { error ->
                    android.util.Log.e("HomeViewModel", "❌ 保存快捷按钮失败: ${error.message}")
                    android.util.Log.d("HomeViewModel", "==========================================")
                    _uiState.value = _uiState.value.copy(
                        error = error.message
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("HomeViewModel", "❌ Error saving quick button", e)
                android.util.Log.d("HomeViewModel", "==========================================")
                _uiState.value = _uiState.value.copy(
                    error = "保存失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 添加新的快捷按钮
     */
    fun addQuickButton(button: QuickButton) {
        // The local list gets a copy with visible = false right away, and that same hidden copy is
        // what is saved.
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "Adding quick button: ${button.name}")

                // 乐观更新：立即添加到列表（loading 占位）
                val currentButtons = _quickButtons.value
                val optimisticButton = button.copy(visible = false)
                _quickButtons.value = currentButtons + optimisticButton

                val result = quickButtonRepository.saveQuickButton(optimisticButton)

                if (result.isSuccess) {
                    // 成功：重新加载以替换 loading 占位并获取真实 ID
                    loadQuickButtons()
                    _uiState.value = _uiState.value.copy(message = "快捷按钮「${button.name}」已添加")
                    Log.d("HomeViewModel", "✅ Quick button added: ${button.name}")
                } else {
                    // 失败：移除 loading 占位
                    _quickButtons.value = currentButtons
                    _uiState.value = _uiState.value.copy(error = "添加快捷按钮失败")
                    Log.e("HomeViewModel", "❌ Failed to add quick button: ${result.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                // 限流错误（2099xxx）使用服务端提示
                android.util.Log.e("HomeViewModel", "❌ Error adding quick button", e)
                // 移除 loading 占位
                _quickButtons.value = _quickButtons.value - button.copy(visible = false)
                // ApiException codes starting with "2099" show the server's message, or a fixed
                // text if it has none. All other exceptions show the generic failure.
                val msg = if (e is com.almevio.android.data.api.ApiException && e.errorCode?.startsWith("2099") == true) {
                    e.message ?: "图标更换过于频繁，请稍后再试"
                } else {
                    "添加快捷按钮失败"
                }
                _uiState.value = _uiState.value.copy(error = msg)
            }
        }
    }

    /**
     * 清除消息提示
     */
    fun clearMessage() {
        _uiState.value = _uiState.value.copy(message = null)
    }

    /**
     * 加载摘要统计信息
     */
    fun loadSummaryStats() {
        // Maps the response fields to SummaryStats. A failure keeps the previously loaded stats.
        viewModelScope.launch {
            try {
                _isLoadingStats.value = true
                Log.d("HomeViewModel", "Loading summary stats...")

                // 调用 API 获取摘要统计信息
                recordRepository.getRecordSummaryStats().onSuccess { apiResponse ->
                    Log.d("HomeViewModel", "✅ Summary stats loaded: $apiResponse")

                    // 使用后端返回的数据
                    _summaryStats.value = SummaryStats(
                        totalRecords = apiResponse.totalRecords,
                        totalUniqueTags = apiResponse.totalUniqueTags,
                        activeDays = apiResponse.activeDays
                    )
                }.onFailure { exception ->
                    Log.e("HomeViewModel", "❌ Failed to load summary stats: ${exception.message}")
                }

                _isLoadingStats.value = false
            } catch (e: Exception) {
                Log.e("HomeViewModel", "❌ Error loading summary stats", e)
                _isLoadingStats.value = false
            }
        }
    }

    /**
     * 加载菜单记录（用于热力图和历史）
     */
    fun loadMenuRecords() {
        viewModelScope.launch {
            try {
                // Only load once - prevent reloading
                if (_menuRecords.value.isNotEmpty()) {
                    Log.d("HomeViewModel", "Menu records already loaded, skipping")
                    return@launch
                }

                _isLoadingMenuRecords.value = true
                Log.d("HomeViewModel", "Loading menu records...")

                // 加载最近3个月的记录 - 分页加载以获取完整数据
                val calendar = Calendar.getInstance()
                val today = Date()
                calendar.time = today
                calendar.set(Calendar.DAY_OF_MONTH, 1) // 设置到月初
                calendar.add(Calendar.MONTH, -3) // 往前推3个月
                val startOfRange = calendar.time

                calendar.time = today
                calendar.add(Calendar.DAY_OF_YEAR, 1) // 今天+1
                val endOfRange = calendar.time

                val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
                val startDate = isoFormat.format(startOfRange)
                val endDate = isoFormat.format(endOfRange)
                Log.d("HomeViewModel", "Date range: $startDate to $endDate")

                // 分页加载5页
                val allRecords = mutableListOf<TimeRecord>()
                // Always asks for five pages of 100, at most 500 records, even if an earlier page
                // was short.
                for (page in 1..5) {
                    val result = recordRepository.getRecords(
                        startDate = startDate,
                        endDate = endDate,
                        limit = 100,
                        page = page
                    )

                    if (result.isSuccess) {
                        val response = result.getOrThrow()
                        allRecords.addAll(response.records)
                        Log.d("HomeViewModel", "Page $page loaded: ${response.records.size} records")
                    } else {
                        Log.e("HomeViewModel", "❌ Failed to load page $page: ${result.exceptionOrNull()?.message}")
                        _isLoadingMenuRecords.value = false
                        // A failed page abandons the load and keeps all pages fetched so far out
                        // of menuRecords.
                        return@launch // 遇到错误就停止
                    }
                }

                _menuRecords.value = allRecords
                Log.d("HomeViewModel", "✅ Menu records loaded: ${allRecords.size} total")

                // 计算按日期统计的记录数量
                calculateRecordCountByDate(allRecords)

                _isLoadingMenuRecords.value = false
            } catch (e: Exception) {
                Log.e("HomeViewModel", "❌ Error loading menu records", e)
                _isLoadingMenuRecords.value = false
            }
        }
    }

    /**
     * 计算按日期统计的记录数量
     */
    private fun calculateRecordCountByDate(records: List<TimeRecord>) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        // Each start time is read in its own zone (one without a zone as local time) and counted on
        // the device's local day. In a +08:00 zone a startTime of 23:30:00.000Z on day D counts
        // toward D+1. Null or unparseable start times are skipped.
        val countMap = records.mapNotNull { record ->
            try {
                val dateStr = record.startTime ?: return@mapNotNull null
                val date = parseISODate(dateStr)
                date?.let { dateFormat.format(it) }
            } catch (e: Exception) {
                Log.w("HomeViewModel", "Failed to parse date: ${record.startTime}")
                null
            }
        }.groupingBy { it }.eachCount()

        // Replaces the whole map, so keys from a previous calculation do not linger.
        _recordCountByDate.value = countMap
        Log.d("HomeViewModel", "✅ Record count by date calculated: ${countMap.size} days")
    }

    /**
     * Formats the tapped date in the device zone and only updates the selected date. No load is
     * triggered here.
     */
    fun selectDateFromHeatmap(date: Date) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dateString = dateFormat.format(date)
        setSelectedDate(dateString)
    }

    /**
     * 更新已有记录
     *
     * @param recordId 记录 ID
     * @param inputText 片段法输入文本
     * @param selectedTags 选中的标签
     * @param selectedImages 新选择的本地图片 Uri 列表（会先上传）
     * @param existingImagePaths 已存在的远程图片路径（保留不变）
     * @param rating 评分
     * @param todoId 关联的 todo ID
     * @param context Android Context
     * @param date 记录所在日期（用于刷新目标日期数据）
     * @param fallbackStartTime 解析失败时的 fallback 开始时间
     * @param fallbackEndTime 解析失败时的 fallback 结束时间
     * @param onUpdated 更新成功后回调
     */
    fun updateRecord(
        recordId: Int,
        inputText: String,
        selectedTags: List<String> = emptyList(),
        selectedImages: List<Uri> = emptyList(),
        existingImagePaths: List<String> = emptyList(),
        rating: Int = 0,
        todoId: Int? = null,
        context: android.content.Context,
        date: String = getTodayDate(),
        fallbackStartTime: String? = null,
        fallbackEndTime: String? = null,
        onUpdated: () -> Unit = {}
    ) {
        // Same re-entrancy guard as createRecordFromInput. The image limit is checked before the
        // token and cache are touched.
        if (_uiState.value.isSubmitting) return
        val existingCount = existingImagePaths.size
        // New images may not exceed what MobileRecordPhotos.remaining allows for the images the
        // record already has.
        if (selectedImages.size > MobileRecordPhotos.remaining(existingCount)) {
            _uiState.value = _uiState.value.copy(
                error = "最多添加至 9 张图片，原草稿已保留"
            )
            return
        }
        val currentToken = tokenManager.getToken()
        if (recordPhotoOwner != currentToken) {
            recordPhotoOwner = currentToken
            recordPhotoCache.clear()
        }
        _uiState.value = _uiState.value.copy(isSubmitting = true, error = null)

        viewModelScope.launch {
            try {
                // The owner-guarded suspend version parses the text (falling back to the record's
                // own times), uploads new images and updates the record.
                updateRecordInternal(
                    inputText = inputText,
                    recordId = recordId,
                    date = date,
                    fallbackStartTime = fallbackStartTime,
                    fallbackEndTime = fallbackEndTime,
                    existingImagePaths = existingImagePaths,
                    selectedImages = selectedImages,
                    context = context,
                    owner = currentToken,
                    todoId = todoId,
                    selectedTags = selectedTags,
                    rating = rating,
                    onUpdated = {
                        MobileRecordEvents.changed()
                        onUpdated()
                    }
                )
            } finally {
                _uiState.value = _uiState.value.copy(isSubmitting = false)
            }
        }
    }

    // 删除记录
    fun deleteRecord(recordId: Int, date: String = getTodayDate()) {
        // Has no isSubmitting guard. The flag is raised inside the coroutine, and both outcomes
        // lower it.
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isSubmitting = true, error = null)
                val result = recordRepository.deleteRecord(recordId)
                if (result.isSuccess) {
                    Log.d("HomeViewModel", "✅ Record deleted successfully: $recordId")
                    // The day is reloaded before the success message is set.
                    loadTodayData(date)
                    _uiState.value = _uiState.value.copy(isSubmitting = false, message = "记录已删除")
                } else {
                    Log.e("HomeViewModel", "Failed to delete record: ${result.exceptionOrNull()?.message}")
                    _uiState.value = _uiState.value.copy(isSubmitting = false, error = result.exceptionOrNull()?.message)
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Error deleting record", e)
                _uiState.value = _uiState.value.copy(isSubmitting = false, error = "删除记录失败: ${e.message}")
            }
        }
    }

    /**
     * 重置记录创建状态（用完后调用）
     */
    fun resetRecordCreated() {
        // Call this after reacting to isRecordCreated so the same creation is not handled twice.
        _uiState.value = _uiState.value.copy(isRecordCreated = false)
    }
}
