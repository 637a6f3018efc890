package com.almevio.android.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.CreateInboxCategoryRequest
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.InboxCategory
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStats
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.data.model.UpdateInboxCategoryRequest
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.data.repository.TodoRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TodoViewModel(context: Context) : ViewModel() {

    private val repository = TodoRepository(context)

    // 数据状态
    private val _todos = MutableStateFlow<List<Todo>>(emptyList())
    /**
     * Holds the list exactly as the last completed load returned it; tab filtering, status
     * filtering, search, sorting and nesting are applied only by getFilteredTodos.
     */
    val todos: StateFlow<List<Todo>> = _todos.asStateFlow()

    /**
     * Filled only by loadCategories, which the constructor does not call.
     */
    private val _categories = MutableStateFlow<List<InboxCategory>>(emptyList())
    val categories: StateFlow<List<InboxCategory>> = _categories.asStateFlow()

    /**
     * Stays null until the first successful loadStats; a failed load leaves the previous value in
     * place.
     */
    private val _stats = MutableStateFlow<TodoStats?>(null)
    val stats: StateFlow<TodoStats?> = _stats.asStateFlow()

    // UI 状态
    private val _selectedTab = MutableStateFlow(TodoTab.TODAY)
    val selectedTab: StateFlow<TodoTab> = _selectedTab.asStateFlow()

    private val _selectedFilter = MutableStateFlow(TodoFilter.ALL)
    val selectedFilter: StateFlow<TodoFilter> = _selectedFilter.asStateFlow()

    /**
     * TODAY asks for one day, WEEK for the seven days around selectedWeekDate, and ALL for
     * everything; loadTodos itself switches this to ALL when the tab is INBOX or HISTORY.
     */
    private val _timeRange = MutableStateFlow(TimeRange.TODAY)
    val timeRange: StateFlow<TimeRange> = _timeRange.asStateFlow()

    /**
     * Read only by the INBOX step of getFilteredTodos; null means every category is shown.
     */
    private val _selectedCategoryId = MutableStateFlow<Int?>(null)
    val selectedCategoryId: StateFlow<Int?> = _selectedCategoryId.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _isEditMode = MutableStateFlow(false)
    val isEditMode: StateFlow<Boolean> = _isEditMode.asStateFlow()

    private val _viewMode = MutableStateFlow(ViewMode.CARD)
    val viewMode: StateFlow<ViewMode> = _viewMode.asStateFlow()

    private val _weekViewMode = MutableStateFlow(WeekViewMode.CARD)
    val weekViewMode: StateFlow<WeekViewMode> = _weekViewMode.asStateFlow()

    /**
     * Starts as the moment the ViewModel was created; formatDate reduces it to yyyy-MM-dd in the
     * device's default time zone before it is sent.
     */
    private val _selectedTodayDate = MutableStateFlow(Date())
    val selectedTodayDate: StateFlow<Date> = _selectedTodayDate.asStateFlow()

    /**
     * May be any day of the wanted week; loadTodos rolls it back to that week's Monday.
     */
    private val _selectedWeekDate = MutableStateFlow(Date())
    val selectedWeekDate: StateFlow<Date> = _selectedWeekDate.asStateFlow()

    private val _inboxSortMode = MutableStateFlow(InboxSortMode.MANUAL)
    val inboxSortMode: StateFlow<InboxSortMode> = _inboxSortMode.asStateFlow()

    /**
     * The inbox starts in MANUAL order and the Today tab in PRIORITY order; both settings use the
     * same InboxSortMode values.
     */
    private val _todaySortMode = MutableStateFlow(InboxSortMode.PRIORITY)
    val todaySortMode: StateFlow<InboxSortMode> = _todaySortMode.asStateFlow()

    private val _showSideMenu = MutableStateFlow(false)
    val showSideMenu: StateFlow<Boolean> = _showSideMenu.asStateFlow()

    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    // loadTodos calls take it in turn.
    private val loadLock = Mutex()

    // 错误状态
    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Failed repository calls write their exception message here, or a fixed fallback text when
     * the message is null; nothing queues messages, so a later failure replaces an earlier one.
     */
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    init {
        // Runs with the defaults above, so the first request is the TODAY tab, TODAY range, for
        // the current date.
        loadTodos()
    }

    /**
     * 加载待办数据
     */
    fun loadTodos() {
        // Each call launches its own coroutine, and calls run one after another in call order,
        // so the last call's response sets _todos (the tab preset's load follows init's).
        viewModelScope.launch { loadLock.withLock {
            // Set only once the lock is held, and the state flows below are also read at this
            // point, so a queued call uses the tab, range and dates current when its turn comes,
            // not those current when loadTodos was called.
            _isLoading.value = true
            _errorMessage.value = null

            when (_selectedTab.value) {
                TodoTab.CALENDAR -> {
                    // 日历标签：加载全部待办
                    repository.getTodos(date = null, status = null)
                        .onSuccess { response ->
                            _todos.value = response.todos
                            Log.d("TodoViewModel", "✅ 加载日历数据 ${response.todos.size} 条")
                        }
                        .onFailure { exception ->
                            Log.e("TodoViewModel", "❌ 加载日历数据失败", exception)
                            // On failure _todos keeps whatever the previous load set, which may
                            // belong to another tab or date.
                            _errorMessage.value = exception.message ?: "加载待办失败"
                        }
                }

                TodoTab.TODAY -> {
                    when (_timeRange.value) {
                        TimeRange.TODAY -> {
                            val dateStr = formatDate(_selectedTodayDate.value)
                            repository.getTodos(date = dateStr, status = null)
                                .onSuccess { response ->
                                    _todos.value = response.todos
                                    Log.d("TodoViewModel", "✅ 加载今日任务 ${response.todos.size} 条")
                                }
                                .onFailure { exception ->
                                    Log.e("TodoViewModel", "❌ 加载今日任务失败", exception)
                                    _errorMessage.value = exception.message ?: "加载待办失败"
                                }
                        }

                        TimeRange.WEEK -> {
                            // 加载本周所有任务
                            val calendar = Calendar.getInstance()
                            calendar.time = _selectedWeekDate.value

                            // 设置为周一
                            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                            // Calendar numbers SUNDAY as 1 and MONDAY as 2, so dayOfWeek - 2 is
                            // the distance back to Monday, e.g. Wednesday (4) gives 2; Sunday is
                            // treated as the last day of the week and gives 6.
                            val daysFromMonday = if (dayOfWeek == Calendar.SUNDAY) 6 else dayOfWeek - 2
                            calendar.add(Calendar.DATE, -daysFromMonday)

                            val allTasks = mutableListOf<Todo>()

                            // 遍历本周每一天
                            for (i in 0..6) {
                                // Each day clones the Monday calendar and adds i, so the loop
                                // walks Monday (i = 0) through Sunday (i = 6) without moving the
                                // base calendar.
                                val date = calendar.clone() as Calendar
                                date.add(Calendar.DATE, i)
                                val dateStr = formatDate(date.time)

                                // The seven requests run one after another inside the lock; a day
                                // whose request fails adds nothing to allTasks.
                                repository.getTodos(date = dateStr, status = null).onSuccess { response ->
                                    allTasks.addAll(response.todos)
                                }
                            }

                            // A task returned for several days is kept once, at its first
                            // occurrence by id, so the list stays in Monday-to-Sunday order.
                            _todos.value = allTasks.distinctBy { it.id }
                            Log.d("TodoViewModel", "✅ 加载本周任务 ${allTasks.size} 条")
                        }

                        TimeRange.ALL -> {
                            // 加载所有待办（不过滤日期），供前端自由过滤
                            repository.getTodos(date = null, status = null)
                                .onSuccess { response ->
                                    _todos.value = response.todos
                                    Log.d("TodoViewModel", "✅ 加载全部任务 ${response.todos.size} 条")
                                }
                                .onFailure { exception ->
                                    Log.e("TodoViewModel", "❌ 加载全部任务失败", exception)
                                    _errorMessage.value = exception.message ?: "加载待办失败"
                                }
                        }
                    }
                }

                TodoTab.INBOX -> {
                    // Forcing ALL here means a later return to the Today tab has to reset the
                    // range, which setSelectedTab does.
                    _timeRange.value = TimeRange.ALL

                    // ✅ 收集箱：加载待办，然后在 getFilteredTodos() 中过滤出未完成的
                    repository.getTodos(date = "null", status = null)
                        .onSuccess { response ->
                            _todos.value = response.todos
                            Log.d("TodoViewModel", "✅ 加载收集箱 ${response.todos.size} 条")
                        }
                        .onFailure { exception ->
                            Log.e("TodoViewModel", "❌ 加载收集箱失败", exception)
                            _errorMessage.value = exception.message ?: "加载待办失败"
                        }
                }

                TodoTab.HISTORY -> {
                    _timeRange.value = TimeRange.ALL

                    // ✅ 历史记录：加载已完成的待办，然后在 getFilteredTodos() 中过滤出已完成/已取消的
                    repository.getTodos(date = null, status = TodoStatus.COMPLETED)
                        .onSuccess { response ->
                            _todos.value = response.todos
                            Log.d("TodoViewModel", "✅ 加载历史记录 ${response.todos.size} 条")
                        }
                        .onFailure { exception ->
                            Log.e("TodoViewModel", "❌ 加载历史记录失败", exception)
                            _errorMessage.value = exception.message ?: "加载待办失败"
                        }
                }
            }

            _isLoading.value = false
        } }
    }

    /**
     * 加载分类列表
     */
    fun loadCategories() {
        viewModelScope.launch {
            repository.getInboxCategories()
                .onSuccess { categories ->
                    _categories.value = categories
                }
                .onFailure { exception ->
                    _errorMessage.value = exception.message ?: "加载分类失败"
                }
        }
    }

    /**
     * 加载统计数据
     */
    fun loadStats() {
        viewModelScope.launch {
            repository.getTodoStats()
                .onSuccess { stats ->
                    _stats.value = stats
                }
                .onFailure { exception ->
                    _errorMessage.value = exception.message ?: "加载统计失败"
                }
        }
    }

    /**
     * 标签特定的过滤逻辑
     * 1. 按标签页过滤
     * 2. 按分类过滤（收集箱标签）
     * 3. 按状态过滤（如果用户手动选择）
     * 4. 按搜索关键词过滤
     * 5. 排序并构建层级
     */
    fun getFilteredTodos(): List<Todo> {
        // Reads the current value of every state flow at call time and caches nothing, so callers
        // must call it again after any change, including filter, category and search changes that
        // trigger no reload.
        var filtered = _todos.value
        val initialCount = filtered.size

        // 第1步：按标签页过滤
        when (_selectedTab.value) {
            TodoTab.TODAY -> {
                // 今日标签：直接显示后端返回的结果
                Log.d("TodoViewModel", "📅 今日待办（timeRange=${_timeRange.value}）：显示后端返回的 ${filtered.size} 条")
            }
            TodoTab.INBOX -> {
                // 收集箱：显示未完成的任务
                filtered = filtered.filter {
                    it.status == TodoStatus.PENDING || it.status == TodoStatus.IN_PROGRESS
                }
                Log.d("TodoViewModel", "📋 收集箱：从 ${initialCount} 过滤到 ${filtered.size} 条（未完成）")
            }
            TodoTab.CALENDAR -> {
                // 日历：显示有计划时间的任务
                filtered = filtered.filter {
                    // A task qualifies if either plannedStartTime or taskDate is set.
                    it.plannedStartTime != null || it.taskDate != null
                }
                Log.d("TodoViewModel", "📆 日历：从 ${initialCount} 过滤到 ${filtered.size} 条（有计划时间）")
            }
            TodoTab.HISTORY -> {
                // 历史：显示已完成或已取消的任务
                filtered = filtered.filter {
                    it.status == TodoStatus.COMPLETED || it.status == TodoStatus.CANCELLED
                }
                Log.d("TodoViewModel", "⭐ 历史：从 ${initialCount} 过滤到 ${filtered.size} 条（已完成/已取消）")
            }
        }

        // 第2步：按分类过滤（收集箱标签）
        if (_selectedTab.value == TodoTab.INBOX && _selectedCategoryId.value != null) {
            val beforeCount = filtered.size
            filtered = filtered.filter { it.categoryId == _selectedCategoryId.value }
            Log.d("TodoViewModel", "🏷️ 分类过滤：从 ${beforeCount} 过滤到 ${filtered.size} 条（分类ID=${_selectedCategoryId.value}）")
        }

        // 第3步：按状态过滤（用户手动选择）
        _selectedFilter.value.status?.let { status ->
            val beforeCount = filtered.size
            filtered = filtered.filter { it.status == status }
            Log.d("TodoViewModel", "🔍 状态过滤：从 ${beforeCount} 过滤到 ${filtered.size} 条（状态=$status）")
        }

        // 第4步：按搜索关键词过滤
        val query = _searchQuery.value.trim()
        // The query is trimmed and lower-cased, and a task matches if its title, description or
        // tag contains it, e.g. "  Milk " becomes "milk" and matches the title "Buy MILK"; a blank
        // query skips the step.
        if (query.isNotEmpty()) {
            val beforeCount = filtered.size
            val lowerQuery = query.lowercase()
            filtered = filtered.filter { todo ->
                todo.title.lowercase().contains(lowerQuery) ||
                todo.description?.lowercase()?.contains(lowerQuery) == true ||
                todo.tag?.lowercase()?.contains(lowerQuery) == true
            }
            Log.d("TodoViewModel", "🔎 搜索过滤：从 ${beforeCount} 过滤到 ${filtered.size} 条（关键词=\"$lowerQuery\"）")
        }

        // 第5步：排序
        val sorted = when (_selectedTab.value) {
            // PRIORITY and MANUAL share one comparator here, so the Today tab has no separate
            // manual order.
            TodoTab.TODAY -> when (_todaySortMode.value) {
                InboxSortMode.PRIORITY,
                InboxSortMode.MANUAL -> filtered.sortedWith(
                    compareBy<Todo>(
                        { todo ->
                            val status = todo.safeStatus
                            // Open tasks sort before completed or cancelled ones because 0 orders
                            // before 1, e.g. a pending task with priority 2 comes before a
                            // completed one with priority 1; within a group lower priority values
                            // come first, then the earlier plannedStartTime, else createdAt. These
                            // times compare as strings, and a task with neither sorts first
                            // through the empty-string fallback.
                            if (status == TodoStatus.COMPLETED || status == TodoStatus.CANCELLED) 1 else 0
                        },
                        { it.priority },
                        { it.plannedStartTime ?: it.createdAt ?: "" }
                    )
                )
                InboxSortMode.CREATED_DESC ->
                    filtered.sortedByDescending { it.createdAt ?: "" }
                InboxSortMode.CREATED_ASC ->
                    filtered.sortedBy { it.createdAt ?: "" }
                // Orders by completedAt when present, else createdAt, newest first.
                InboxSortMode.UPDATED_DESC ->
                    filtered.sortedByDescending { it.completedAt ?: it.createdAt ?: "" }
            }

            TodoTab.INBOX -> when (_inboxSortMode.value) {
                // Same grouping and priority order as the Today tab, but ties break on createdAt
                // only, ignoring plannedStartTime.
                InboxSortMode.PRIORITY -> filtered.sortedWith(
                    compareBy<Todo>(
                        { todo ->
                            val status = todo.safeStatus
                            if (status == TodoStatus.COMPLETED || status == TodoStatus.CANCELLED) 1 else 0
                        },
                        { it.priority },
                        { it.createdAt ?: "" }
                    )
                )
                InboxSortMode.CREATED_DESC ->
                    filtered.sortedByDescending { it.createdAt ?: "" }
                InboxSortMode.CREATED_ASC ->
                    filtered.sortedBy { it.createdAt ?: "" }
                InboxSortMode.UPDATED_DESC ->
                    filtered.sortedByDescending { it.completedAt ?: it.createdAt ?: "" }
                // Keeps the order in which the repository returned the list.
                InboxSortMode.MANUAL -> filtered
            }

            else -> filtered.sortedWith(
                compareBy<Todo>(
                    { todo ->
                        val status = todo.safeStatus
                        if (status == TodoStatus.COMPLETED || status == TodoStatus.CANCELLED) 1 else 0
                    },
                    { it.priority },
                    { it.plannedStartTime ?: it.createdAt ?: "" }
                )
            )
        }

        // Nesting runs after filtering and sorting, so subtasks keep the sorted order under their
        // parent, and a subtask removed by a filter above is not attached.
        val hierarchical = buildHierarchy(sorted)
        Log.d("TodoViewModel", "✅ 最终返回 ${hierarchical.size} 条待办（标签页=${_selectedTab.value}）")
        return hierarchical
    }

    /**
     * 层级构建辅助函数
     * 将扁平列表转换为嵌套列表（子任务挂靠在父任务下）
     */
    private fun buildHierarchy(flatList: List<Todo>): List<Todo> {
        // The !! is reached only for elements that passed the parentId != null filter; groupBy
        // keeps flatList order within each parent.
        val childrenMap = flatList.filter { it.parentId != null }
            .groupBy { it.parentId!! }

        val topLevelTasks = flatList.filter { it.parentId == null }

        // Only top-level tasks are returned, and a subtask appears only if its parent is a
        // top-level task in flatList, e.g. [A(id 1), B(parent 1), C(parent 9)] becomes [A with
        // children [B]] and C is not in the result. A task that already carries a non-empty
        // children list keeps it, and the grouped subtasks are not merged into it.
        return topLevelTasks.map { task ->
            if (task.children.isNullOrEmpty()) {
                childrenMap[task.id]?.let { children ->
                    task.copy(children = children)
                } ?: task
            } else {
                task
            }
        }
    }

    /**
     * 创建待办
     */
    fun createTodo(request: CreateTodoRequest, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true

            repository.createTodo(request)
                .onSuccess {
                    // loadTodos only launches a coroutine, so onSuccess runs before the reload has
                    // finished.
                    loadTodos()
                    onSuccess()
                }
                .onFailure { exception ->
                    _errorMessage.value = exception.message ?: "创建待办失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 更新待办
     */
    fun updateTodo(id: Int, request: UpdateTodoRequest, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true

            repository.updateTodo(id, request)
                .onSuccess {
                    loadTodos()
                    onSuccess()
                }
                .onFailure { exception ->
                    _errorMessage.value = exception.message ?: "更新待办失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 删除待办
     */
    fun deleteTodo(id: Int, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true

            // onSuccess runs only if the delete succeeded, after the reload has been started.
            val result = repository.deleteTodo(id)
            // 无论成功与否都刷新列表
            loadTodos()

            result
                .onSuccess {
                    onSuccess()
                }
                .onFailure { exception ->
                    _errorMessage.value = exception.message ?: "删除待办失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 切换待办完成状态
     */
    fun toggleTodoComplete(todo: Todo, viewDate: String? = null) {
        // Each call moves PENDING to IN_PROGRESS, IN_PROGRESS to COMPLETED, and COMPLETED back to
        // PENDING; CANCELLED also returns to PENDING.
        val newStatus = when (todo.safeStatus) {
            TodoStatus.PENDING -> TodoStatus.IN_PROGRESS
            TodoStatus.IN_PROGRESS -> TodoStatus.COMPLETED
            TodoStatus.COMPLETED -> TodoStatus.PENDING
            TodoStatus.CANCELLED -> TodoStatus.PENDING
        }

        // Only a move to COMPLETED sends a timestamp, formatted in UTC with milliseconds and a
        // literal Z suffix; the other states send null.
        val completedAt = if (newStatus == TodoStatus.COMPLETED) {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.format(Date())
        } else null

        // 根据新状态设置进度
        val progress = when (newStatus) {
            // COMPLETED sends 100 and PENDING sends 0; a move to IN_PROGRESS sends a null
            // progress.
            TodoStatus.COMPLETED -> 100
            TodoStatus.PENDING -> 0
            else -> null
        }

        // ✅ 如果是重复任务（模板或实例），传送具体的查看日期给后端
        val viewDateForRecurring = if (todo.isRecurring == true || todo.isRecurringInstance == true) {
            // 优先使用传递的 viewDate，否则使用 taskDate，再否则使用今天的日期
            viewDate ?: todo.taskDate ?: run {
                // Formats today in the device's default time zone, unlike completedAt above, which
                // uses UTC.
                val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date())
                today
            }
        } else null

        viewModelScope.launch {
            todo.id?.let { id ->
                val request = UpdateTodoRequest(
                    status = newStatus.value,
                    completedAt = completedAt,
                    progress = progress,
                    viewDate = viewDateForRecurring
                )

                repository.updateTodo(id, request)
                    .onSuccess {
                        loadTodos()
                    }
                    .onFailure { exception ->
                        _errorMessage.value = exception.message ?: "更新状态失败"
                    }
            }
        }
    }

    /**
     * 切换标签页
     */
    fun setSelectedTab(tab: TodoTab) {
        // Choosing TODAY resets the range to TODAY, which is what ends week view or the ALL range
        // left by INBOX and HISTORY.
        _selectedTab.value = tab
        if (tab == TodoTab.TODAY && _timeRange.value != TimeRange.TODAY) {
            _timeRange.value = TimeRange.TODAY
        }
        loadTodos()
    }

    /**
     * 设置选中的今日日期（用于日历偏移）
     */
    fun setSelectedTodayDate(date: Date) {
        // Tab and range are written before loadTodos, so the queued load requests the single day
        // just chosen.
        _selectedTodayDate.value = date
        // 当日历偏移时，自动切换到今日标签和今日时间范围
        _selectedTab.value = TodoTab.TODAY
        _timeRange.value = TimeRange.TODAY
        loadTodos()
    }

    /**
     * 加载特定日期的待办任务（用于日历选择）
     */
    fun loadTodosForDate(dateStr: String) {
        // An unparseable string leaves the selected date as it was, yet the request below still
        // uses dateStr; a parse that returns null selects today.
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
        try {
            val date = sdf.parse(dateStr)
            _selectedTodayDate.value = date ?: Date()
        } catch (e: Exception) {
            // 忽略解析错误
        }

        _selectedTab.value = TodoTab.TODAY
        _timeRange.value = TimeRange.TODAY

        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            repository.getTodos(date = dateStr, status = null)
                .onSuccess { response ->
                    _todos.value = response.todos
                    android.util.Log.d("TodoViewModel", "✅ 加载日期 $dateStr 的任务 ${response.todos.size} 条")
                }
                .onFailure { exception ->
                    android.util.Log.e("TodoViewModel", "❌ 加载日期任务失败", exception)
                    _errorMessage.value = exception.message ?: "加载待办失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 设置筛选条件
     */
    fun setSelectedFilter(filter: TodoFilter) {
        // Changes client-side filtering only; nothing is reloaded, so the new filter shows up on
        // the next getFilteredTodos call. setSelectedCategory and setSearchQuery below work the
        // same way.
        _selectedFilter.value = filter
    }

    /**
     * 设置时间范围
     */
    fun setTimeRange(range: TimeRange) {
        _timeRange.value = range
        loadTodos()
    }

    /**
     * 设置选中的分类
     */
    fun setSelectedCategory(categoryId: Int?) {
        _selectedCategoryId.value = categoryId
    }

    /**
     * 设置搜索查询
     */
    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /**
     * 切换编辑模式
     */
    fun toggleEditMode() {
        _isEditMode.value = !_isEditMode.value
    }

    /**
     * 切换视图模式
     */
    fun toggleViewMode() {
        _viewMode.value = if (_viewMode.value == ViewMode.CARD) {
            ViewMode.LIST
        } else {
            ViewMode.CARD
        }
    }

    /**
     * 设置周视图模式
     */
    fun setWeekViewMode(mode: WeekViewMode) {
        _weekViewMode.value = mode
    }

    /**
     * 设置收集箱排序模式
     */
    fun setInboxSortMode(mode: InboxSortMode) {
        _inboxSortMode.value = mode
    }

    /**
     * 设置今日标签排序模式
     */
    fun setTodaySortMode(mode: InboxSortMode) {
        _todaySortMode.value = mode
    }

    /**
     * 设置选中的周日期
     * @param date 选定的周的日期（周一到周日都属于该周）
     */
    fun setSelectedWeekDate(date: Date) {
        _selectedWeekDate.value = date
        // 重新加载本周的任务（基于新的周日期）
        loadTodos()
    }

    /**
     * 切换侧边菜单
     */
    fun toggleSideMenu() {
        _showSideMenu.value = !_showSideMenu.value
    }

    /**
     * 设置侧边菜单可见性
     */
    fun setSideMenuVisible(visible: Boolean) {
        _showSideMenu.value = visible
    }

    /**
     * 启动周视图（切换到今日标签，时间范围设置为 WEEK）
     */
    fun openWeekView() {
        // Writes the tab and the WEEK range directly, because setSelectedTab would reset the range
        // to TODAY.
        _selectedTab.value = TodoTab.TODAY
        _timeRange.value = TimeRange.WEEK
        _selectedWeekDate.value = Date()  // 重置为今天所在的周
        loadTodos()
    }

    /**
     * 清除错误消息
     */
    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * 创建分类
     */
    fun createCategory(name: String, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            repository.createInboxCategory(CreateInboxCategoryRequest(name))
                .onSuccess {
                    loadCategories()
                    onSuccess()
                }
                .onFailure { exception ->
                    _errorMessage.value = exception.message ?: "创建分类失败"
                }
        }
    }

    /**
     * 更新分类
     */
    fun updateCategory(id: Int, request: UpdateInboxCategoryRequest, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            repository.updateInboxCategory(id, request)
                .onSuccess {
                    loadCategories()
                    onSuccess()
                }
                .onFailure { exception ->
                    _errorMessage.value = exception.message ?: "更新分类失败"
                }
        }
    }

    /**
     * 删除分类
     */
    fun deleteCategory(id: Int, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            repository.deleteInboxCategory(id)
                .onSuccess {
                    loadCategories()
                    onSuccess()
                }
                .onFailure { exception ->
                    _errorMessage.value = exception.message ?: "删除分类失败"
                }
        }
    }

    /**
     * 批量自动取消过期待办
     */
    fun autoCancelOverdueTodos() {
        viewModelScope.launch {
            repository.autoCancelOverdueTodos()
                .onSuccess { response ->
                    if (response.cancelledCount > 0) {
                        // 有过期任务被取消，重新加载列表
                        loadTodos()
                        loadStats()
                    }
                }
                .onFailure { exception ->
                    _errorMessage.value = exception.message ?: "自动取消失败"
                }
        }
    }

    /**
     * 创建子任务
     */
    fun createSubtask(parentId: Int?, title: String) {
        // A null parent or a blank title returns without a request and without setting an error
        // message.
        if (parentId == null || title.isBlank()) return

        viewModelScope.launch {
            // The subtask is dated today in the device's time zone, whatever the parent's date is.
            val request = CreateTodoRequest(
                title = title,
                status = "pending",
                taskDate = formatDate(Date()),
                parentId = parentId
            )

            repository.createTodo(request)
                .onSuccess {
                    loadTodos()  // 重新加载以刷新列表
                }
                .onFailure { exception ->
                    _errorMessage.value = exception.message ?: "创建子任务失败"
                }
        }
    }

    /**
     * 格式化日期
     */
    private fun formatDate(date: Date): String {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // coroutines; it uses the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return sdf.format(date)
    }

    /**
     * 待办标签页
     * 包含4个：今日、收集箱、日历、历史
     */
    enum class TodoTab {
        TODAY, INBOX, CALENDAR, HISTORY
    }

    /**
     * 待办筛选器（状态过滤）
     * ALL 对应"全部"过滤
     */
    enum class TodoFilter(val status: TodoStatus?) {
        /**
         * ALL maps to a null status, which getFilteredTodos treats as no status filter; there is
         * no CANCELLED filter.
         */
        ALL(null), PENDING(TodoStatus.PENDING), IN_PROGRESS(TodoStatus.IN_PROGRESS), COMPLETED(TodoStatus.COMPLETED)
    }

    /**
     * 时间范围
     */
    enum class TimeRange {
        TODAY, WEEK, ALL
    }

    /**
     * 视图模式
     */
    enum class ViewMode {
        CARD, LIST
    }

    /**
     * 周视图模式
     */
    enum class WeekViewMode {
        LIST, CARD, GANTT
    }

    /**
     * 收集箱排序模式
     */
    enum class InboxSortMode(val label: String) {
        /**
         * label holds the display text for each mode; the same values serve both the inbox and the
         * Today sort settings.
         */
        MANUAL("手动排序"),
        PRIORITY("按优先级"),
        CREATED_DESC("最新创建"),
        CREATED_ASC("最旧创建"),
        UPDATED_DESC("最近更新")
    }

    companion object {
        /**
         * 待命初始标签页
         */
        var pendingInitialTab: TodoTab? = null

        /**
         * The property's generated setter already has the JVM name setPendingInitialTab with the
         * same erased parameter type, so this function is renamed for the JVM to avoid a signature
         * clash; Kotlin callers still call setPendingInitialTab.
         */
        @JvmName("applyPendingInitialTab")
        fun setPendingInitialTab(tab: TodoTab) {
            pendingInitialTab = tab
        }
    }
}
