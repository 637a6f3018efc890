package com.almevio.android.ui.todo

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.InboxCategory
import com.almevio.android.data.model.Todo
import com.almevio.android.viewmodel.TodoViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun TodoScreen(
    onNavigateBack: () -> Unit = {},
    onNavigateToCalendar: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val viewModel = remember { TodoViewModel(context) }

    // Each collectAsState subscribes to one view-model flow and recomposes this function when that
    // flow emits. These reads are the only path from view-model changes to what is drawn.
    val selectedTab by viewModel.selectedTab.collectAsState()
    val timeRange by viewModel.timeRange.collectAsState()
    val selectedFilter by viewModel.selectedFilter.collectAsState()
    val inboxCategories by viewModel.categories.collectAsState()
    val selectedCategoryId by viewModel.selectedCategoryId.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val isEditMode by viewModel.isEditMode.collectAsState()
    val viewMode by viewModel.viewMode.collectAsState()
    val weekViewMode by viewModel.weekViewMode.collectAsState()
    val selectedWeekDate by viewModel.selectedWeekDate.collectAsState()
    val showSideMenu by viewModel.showSideMenu.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // 使用 todos 状态流而不是函数，确保状态变化时能正确触发重新计算
    val allTodos by viewModel.todos.collectAsState()

    // 状态管理
    val inboxSortMode by viewModel.inboxSortMode.collectAsState()
    // Inbox and today keep separate sort modes, and the top bar and sort sheets pick one by the
    // current tab, so each tab keeps its own ordering.
    val todaySortMode by viewModel.todaySortMode.collectAsState()
    // Within this composable, selectedTodayDate only feeds the date label passed to the create and
    // edit sheets.
    val selectedTodayDate by viewModel.selectedTodayDate.collectAsState()

    // 计算过滤后的 todos - 当 todos、标签页、时间范围、筛选、分类、搜索或排序变化时重新计算
    val todos = remember(
        allTodos,
        selectedTab,
        timeRange,
        selectedFilter,
        selectedCategoryId,
        searchQuery,
        inboxSortMode,
        todaySortMode
    ) {
        // The list is rebuilt only when one of the keys above changes, and any state not listed as
        // a key, such as viewMode, reuses the cached list. getFilteredTodos takes no arguments, so
        // the keys only decide when it runs again; its result comes from the view model's own
        // state.
        android.util.Log.d("TodoScreen", "🔄 重新计算 filteredTodos：todos.size=${allTodos.size}, tab=$selectedTab, timeRange=$timeRange")
        viewModel.getFilteredTodos()
    }

    // 处理从日历跳转过来时的初始标签页
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once on first composition. A tab requested through the
        // shared pendingInitialTab is applied here and then cleared, so a later return to this
        // screen does not apply it again. CALENDAR goes through onNavigateToCalendar instead of
        // setSelectedTab, the same way the drawer handles it.
        TodoViewModel.pendingInitialTab?.let { tab ->
            if (tab == TodoViewModel.TodoTab.CALENDAR) {
                // 如果需要打开日历，通过回调处理
                onNavigateToCalendar?.invoke()
            } else {
                viewModel.setSelectedTab(tab)
            }
            // 清空状态
            TodoViewModel.pendingInitialTab = null
        }
    }

    // 监听 selected tab 变化
    LaunchedEffect(selectedTab) {
        // Keyed on selectedTab, so the effect restarts and logs once for every tab change,
        // including the first value.
        android.util.Log.d("TodoScreen", "📍 标签页切换到：$selectedTab")
    }

    // ✅ 初始化 drawerState
    val drawerState = androidx.compose.material3.rememberDrawerState(
        initialValue = androidx.compose.material3.DrawerValue.Closed
    )

    // The scope is tied to this composition. The drawer's open and close are suspend calls that
    // must run inside it, and they are cancelled if the screen leaves the composition.
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    var showCreateDialog by remember { mutableStateOf(false) }
    var showStatsDialog by remember { mutableStateOf(false) }
    var showThemePicker by remember { mutableStateOf(false) }
    var showInboxSortPicker by remember { mutableStateOf(false) }
    var showTodaySortPicker by remember { mutableStateOf(false) }
    // The chosen theme is held only here and only passed back to the theme picker as its current
    // value; nothing else in this screen reads it.
    var currentTheme by remember { mutableStateOf("default") }
    var editingTodo by remember { mutableStateOf<Todo?>(null) }
    var showSubtaskDialog by remember { mutableStateOf<Int?>(null) }
    var subtaskTitle by remember { mutableStateOf("") }
    var showFocusTimerForTodo by remember { mutableStateOf<Todo?>(null) }

    // The drawer wraps the whole scaffold, so it slides over the top bar as well as the list.
    androidx.compose.material3.ModalNavigationDrawer(
        drawerContent = {
            TodoSideMenu(
                selectedTab = selectedTab,
                timeRange = timeRange,
                categories = inboxCategories,
                selectedCategoryId = selectedCategoryId,
                onTabSelected = { tab ->
                    if (tab == TodoViewModel.TodoTab.CALENDAR) {
                        // Choosing the calendar leaves the current tab unchanged and hands off to
                        // the caller; every other tab is set on the view model.
                        onNavigateToCalendar?.invoke()
                    } else {
                        viewModel.setSelectedTab(tab)
                    }
                    scope.launch {
                        // Each tab, week or category choice closes the drawer, while adding or
                        // deleting a category leaves it open so the list can be edited further.
                        drawerState.close()
                    }
                },
                onWeekSelected = {
                    viewModel.setTimeRange(TodoViewModel.TimeRange.WEEK)
                    scope.launch {
                        drawerState.close()
                    }
                },
                onCategorySelected = {
                    viewModel.selectCategory(it)
                    scope.launch {
                        drawerState.close()
                    }
                },
                onAddCategory = { viewModel.addCategory(it) },
                onDeleteCategory = { viewModel.deleteCategory(it) }
            )
        },
        drawerState = drawerState
    ) {
        // Main Content with Scaffold
        androidx.compose.material3.Scaffold(
            topBar = {
                TodoTopBar(
                    selectedTab = selectedTab,
                    timeRange = timeRange,
                    searchQuery = searchQuery,
                    viewMode = viewMode,
                    inboxSortMode = inboxSortMode,
                    todaySortMode = todaySortMode,
                    onMenuClick = { scope.launch { drawerState.open() } },
                    onSearchQueryChange = { viewModel.setSearchQuery(it) },
                    onViewModeToggle = { viewModel.toggleViewMode() },
                    onThemeClick = { showThemePicker = true },
                    onSortClick = {
                        if (selectedTab == TodoViewModel.TodoTab.INBOX) {
                            // The sort button is shown only for INBOX and TODAY, so any tab other
                            // than INBOX at this point means TODAY and opens the today picker.
                            showInboxSortPicker = true
                        } else {
                            showTodaySortPicker = true
                        }
                    }
                )
            },
            floatingActionButton = {
                FloatingActionButton(onClick = { showCreateDialog = true }) {
                    // This only opens the create sheet; the request is built in the sheet and sent
                    // through onCreate further down.
                    Icon(imageVector = Icons.Default.Add, contentDescription = null)
                }
            },
            containerColor = MaterialTheme.colorScheme.surface
        ) { innerPadding ->
            Column(modifier = Modifier.padding(innerPadding).fillMaxSize()) {
                // Category filter bar for Inbox and Today tabs
                if (selectedTab == TodoViewModel.TodoTab.INBOX || selectedTab == TodoViewModel.TodoTab.TODAY) {
                    // Category chips appear only on INBOX and TODAY. Nothing here clears the
                    // selected category when the chips are hidden on other tabs.
                    CategoryFilterBar(
                        categories = inboxCategories,
                        selectedCategoryId = selectedCategoryId,
                        onCategorySelected = { viewModel.selectCategory(it) }
                    )
                }

                // Filter bar for lifecycle (only for Today tab)
                if (selectedTab == TodoViewModel.TodoTab.TODAY) {
                    TodoFilterBar(
                        selectedFilter = selectedFilter,
                        onFilterSelected = { viewModel.setSelectedFilter(it) }
                    )
                }

                // Error message
                errorMessage?.let { error ->
                    ErrorBanner(
                        message = error,
                        onDismiss = { viewModel.clearError() }
                    )
                }

                // Loading indicator
                if (isLoading) {
                    // The progress bar sits above the list without replacing it, so the current
                    // items or the empty view stay visible while a request runs.
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }

                // Todo list
                if (todos.isEmpty()) {
                    EmptyStateView(selectedTab)
                } else {
                    // Tapping a row only opens the edit sheet, while completing and deleting go
                    // straight to the view model. Row deletion passes an empty callback because
                    // there is no sheet to close.
                    TodoList(
                        todos = todos,
                        viewMode = viewMode,
                        isEditMode = isEditMode,
                        onTodoClick = { todo ->
                            // 点击待办任务打开详情/编辑菜单
                            editingTodo = todo
                        },
                        onTodoComplete = { todo ->
                            viewModel.toggleComplete(todo)
                        },
                        onTodoDelete = { todo ->
                            viewModel.deleteTodo(todo.id) {}
                        },
                    )
                }
            }
        }  // End of Scaffold
    }  // End of ModalNavigationDrawer

    // Create Todo Dialog
    if (showCreateDialog) {
        // The sheet closes only from its callbacks: onDismiss closes it at once, and onCreate
        // closes it only if createTodo invokes its completion lambda. While the request runs, the
        // sheet stays open and shows isLoading and errorMessage.
        CreateTodoBottomSheet(
            onDismiss = {
                showCreateDialog = false
                // 如果是父任务保存成功后关闭，需要重新加载数据
                if (errorMessage?.contains("父任务已保存") == true) {
                    // errorMessage is read through its State delegate, so this check sees the
                    // message as it is when the sheet is dismissed, not when the lambda was
                    // created.
                    viewModel.loadTodos()
                }
            },
            onCreate = { request ->
                viewModel.createTodo(request) { showCreateDialog = false }
            },
            isLoading = isLoading,
            errorMessage = errorMessage,
            dateLabel = if (selectedTab == TodoViewModel.TodoTab.TODAY) {
                // The label is given only on TODAY, formatted as a four-digit year, two-digit
                // month and two-digit day joined by hyphens; on other tabs it is null.
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selectedTodayDate)
            } else null
        )
    }

    // Edit Todo Dialog
    editingTodo?.let { todo ->
        EditTodoSheet(
            todo = todo,
            onDismiss = { editingTodo = null },
            onSave = { id, request ->
                viewModel.updateTodo(id, request) { editingTodo = null }
            },
            onDelete = { id ->
                viewModel.deleteTodo(id) { editingTodo = null }
            },
            isLoading = isLoading,
            errorMessage = errorMessage,
            dateLabel = if (selectedTab == TodoViewModel.TodoTab.TODAY) {
                // Follows the same label rule as the create sheet, so both sheets show the
                // selected day on TODAY and no date elsewhere.
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selectedTodayDate)
            } else null
        )
    }

    // Focus Timer Dialog
    showFocusTimerForTodo?.let { todo ->
        FocusTimerScreen(
            todo = todo,
            onDismiss = { showFocusTimerForTodo = null },
            onComplete = {
                showFocusTimerForTodo = null
                viewModel.loadTodos()
            }
        )
    }

    // Statistics Dialog
    if (showStatsDialog) {
        // The stats dialog receives the filtered list, so its figures cover only what the current
        // tab, filter, category and search leave visible.
        TodoStatsDialog(
            onDismiss = { showStatsDialog = false },
            todos = todos
        )
    }

    // Theme Picker Dialog
    if (showThemePicker) {
        // onThemeSelected does not reset showThemePicker, so the sheet closes only through
        // onDismiss.
        ThemePickerBottomSheet(
            currentTheme = currentTheme,
            onThemeSelected = { theme ->
                currentTheme = theme
            },
            onDismiss = { showThemePicker = false }
        )
    }

    // Sort Picker
    if (showInboxSortPicker) {
        // Choosing a mode stores it on the view model and closes the sheet; dismissing closes the
        // sheet and leaves the mode unchanged.
        InboxSortPickerSheet(
            currentMode = inboxSortMode,
            onModeSelected = { mode ->
                viewModel.setInboxSortMode(mode)
                showInboxSortPicker = false
            },
            onDismiss = { showInboxSortPicker = false }
        )
    }

    // onSortClick raises only one of the two sort flags at a time, but each picker has its own
    // flag and block.
    if (showTodaySortPicker) {
        // Uses the same close-on-select rule as the inbox picker but writes the today sort mode.
        TodaySortPickerSheet(
            currentMode = todaySortMode,
            onModeSelected = { mode ->
                viewModel.setTodaySortMode(mode)
                showTodaySortPicker = false
            },
            onDismiss = { showTodaySortPicker = false }
        )
    }
}  // End of TodoScreen

/**
 * Shows either a tab title or, once searchQuery is non-empty, an editable search field in its
 * place, and the action buttons depend on viewMode and the tab. The parameter defaults, MANUAL for
 * inbox and PRIORITY for today, are the same values the highlight check below treats as not
 * customised.
 */
@Composable
fun TodoTopBar(
    selectedTab: TodoViewModel.TodoTab,
    timeRange: TodoViewModel.TimeRange,
    searchQuery: String,
    viewMode: TodoViewModel.ViewMode,
    inboxSortMode: TodoViewModel.InboxSortMode = TodoViewModel.InboxSortMode.MANUAL,
    todaySortMode: TodoViewModel.InboxSortMode = TodoViewModel.InboxSortMode.PRIORITY,
    onMenuClick: () -> Unit,
    onSearchQueryChange: (String) -> Unit,
    onViewModeToggle: () -> Unit,
    onThemeClick: () -> Unit,
    onSortClick: () -> Unit = {},
) {
    androidx.compose.material3.TopAppBar(
        title = {
            if (searchQuery.isEmpty()) {
                // The branches are checked top to bottom, so TODAY with the WEEK range must come
                // before plain TODAY. For example, TODAY with WEEK gives the week title, and TODAY
                // with any other range gives the daily title.
                Text(
                    when {
                        selectedTab == TodoViewModel.TodoTab.TODAY && timeRange == TodoViewModel.TimeRange.WEEK -> "本周待办"
                        selectedTab == TodoViewModel.TodoTab.TODAY -> "今日待办"
                        selectedTab == TodoViewModel.TodoTab.INBOX -> "收集箱"
                        selectedTab == TodoViewModel.TodoTab.CALENDAR -> "日历"
                        selectedTab == TodoViewModel.TodoTab.HISTORY -> "历史"
                        else -> "待办"
                    },
                    fontSize = 17.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            } else {
                // The field exists only while the query is non-empty, so deleting all of its text
                // brings the title back.
                androidx.compose.material3.OutlinedTextField(
                    value = searchQuery,
                    onValueChange = onSearchQueryChange,
                    placeholder = { Text("搜索") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        navigationIcon = {
            IconButton(onClick = onMenuClick) {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null
                )
            }
        },
        actions = {
            if (viewMode == TodoViewModel.ViewMode.LIST &&
                (selectedTab == TodoViewModel.TodoTab.INBOX || selectedTab == TodoViewModel.TodoTab.TODAY)) {
                // The sort button appears only in LIST mode on INBOX or TODAY, and its text is the
                // label of the active mode for the current tab.
                val currentSortMode = if (selectedTab == TodoViewModel.TodoTab.INBOX) inboxSortMode else todaySortMode
                // A sort mode other than the tab's default is highlighted
                val isCustomSort = if (selectedTab == TodoViewModel.TodoTab.INBOX) {
                    // For example, the inbox on CREATED_DESC is highlighted, while today on
                    // PRIORITY is not, because PRIORITY is today's default.
                    inboxSortMode != TodoViewModel.InboxSortMode.MANUAL
                } else {
                    todaySortMode != TodoViewModel.InboxSortMode.PRIORITY
                }
                IconButton(onClick = onSortClick) {
                    // A highlighted label uses the primary color; otherwise it uses onSurface.
                    Text(currentSortMode.label, color = if (isCustomSort) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
                }
            }
            if (viewMode == TodoViewModel.ViewMode.CARD) {
                // The theme button is shown only in CARD view mode.
                IconButton(onClick = onThemeClick) {
                    androidx.compose.material3.Icon(
                        imageVector = Icons.Default.Info,
                        contentDescription = null
                    )
                }
            }
            IconButton(onClick = { onSearchQueryChange(searchQuery) }) {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null
                )
            }
            IconButton(onClick = onViewModeToggle) {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null
                )
            }
        },
        colors = MaterialTheme.colorScheme.let {
            // The bar's colors come from the current color scheme, so its container and icons
            // follow the theme's surface and onSurface colors.
            androidx.compose.material3.TopAppBarDefaults.topAppBarColors(
                containerColor = it.surface,
                titleContentColor = it.onSurface,
                navigationIconContentColor = it.onSurface,
                actionIconContentColor = it.onSurface,
            )
        }
    )
}

/**
 * A stateless bottom bar over four tabs. Each item is selected when it equals selectedTab and
 * reports its own tab on click, so any special calendar handling is left to the caller.
 */
@Composable
fun TodoBottomNavigation(
    selectedTab: TodoViewModel.TodoTab,
    onTabSelected: (TodoViewModel.TodoTab) -> Unit,
) {
    NavigationBar {
        NavigationBarItem(
            selected = selectedTab == TodoViewModel.TodoTab.TODAY,
            onClick = { onTabSelected(TodoViewModel.TodoTab.TODAY) },
            icon = { androidx.compose.material3.Icon(imageVector = Icons.Default.Info, contentDescription = null) },
            label = { Text("今日") }
        )
        NavigationBarItem(
            selected = selectedTab == TodoViewModel.TodoTab.INBOX,
            onClick = { onTabSelected(TodoViewModel.TodoTab.INBOX) },
            icon = { androidx.compose.material3.Icon(imageVector = Icons.Default.Info, contentDescription = null) },
            label = { Text("收集箱") }
        )
        NavigationBarItem(
            selected = selectedTab == TodoViewModel.TodoTab.CALENDAR,
            onClick = { onTabSelected(TodoViewModel.TodoTab.CALENDAR) },
            icon = { androidx.compose.material3.Icon(imageVector = Icons.Default.Info, contentDescription = null) },
            label = { Text("日历") }
        )
        NavigationBarItem(
            selected = selectedTab == TodoViewModel.TodoTab.HISTORY,
            onClick = { onTabSelected(TodoViewModel.TodoTab.HISTORY) },
            icon = { androidx.compose.material3.Icon(imageVector = Icons.Default.Info, contentDescription = null) },
            label = { Text("历史") }
        )
    }
}

@Composable
fun TodoFilterBar(
    selectedFilter: TodoViewModel.TodoFilter,
    onFilterSelected: (TodoViewModel.TodoFilter) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        TodoViewModel.TodoFilter.values().forEach { filter ->
            val isSelected = selectedFilter == filter
            // The colors are fixed values rather than theme colors, so the chips look the same
            // under any theme. Borders are transparent with zero width, which leaves the container
            // fill as the only sign of selection.
            FilterChip(
                selected = isSelected,
                onClick = { onFilterSelected(filter) },
                label = {
                    Text(
                        when (filter) {
                            TodoViewModel.TodoFilter.ALL -> "全部"
                            TodoViewModel.TodoFilter.PENDING -> "未完成"
                            TodoViewModel.TodoFilter.IN_PROGRESS -> "进行中"
                            TodoViewModel.TodoFilter.COMPLETED -> "已完成"
                        },
                        fontSize = 12.sp,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                    )
                },
                modifier = Modifier.height(30.dp),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Color(0xFFF0F0F5),
                    labelColor = Color(0xFF333333),
                    selectedContainerColor = Color(0xFF1C1C1E),
                    selectedLabelColor = Color.White
                ),
                border = FilterChipDefaults.filterChipBorder(
                    borderColor = Color.Transparent,
                    selectedBorderColor = Color.Transparent,
                    disabledBorderColor = Color.Transparent,
                    disabledSelectedBorderColor = Color.Transparent,
                    borderWidth = 0.dp,
                    selectedBorderWidth = 0.dp
                )
            )
        }
    }
}

/**
 * A single row of chips, with a leading all chip followed by one chip per category in list order;
 * a chip is selected when its id equals selectedCategoryId.
 */
@Composable
fun CategoryFilterBar(
    categories: List<InboxCategory>,
    selectedCategoryId: Int?,
    onCategorySelected: (Int?) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Null means no category filter, so this chip is selected exactly when no category is
        // chosen, and tapping it clears the selection.
        FilterChip(
            selected = selectedCategoryId == null,
            onClick = { onCategorySelected(null) },
            label = { Text("全部") }
        )
        categories.forEach { category ->
            FilterChip(
                selected = selectedCategoryId == category.id,
                onClick = { onCategorySelected(category.id) },
                label = { Text(category.name) }
            )
        }
    }
}

@Composable
fun TodoList(
    todos: List<Todo>,
    viewMode: TodoViewModel.ViewMode,
    isEditMode: Boolean,
    onTodoClick: (Todo) -> Unit,
    onTodoComplete: (Todo) -> Unit,
    onTodoDelete: (Todo) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(todos, key = { it.id }) { todo ->
            TodoItem(
                todo = todo,
                viewMode = viewMode,
                isEditMode = isEditMode,
                onClick = { onTodoClick(todo) },
                onComplete = { onTodoComplete(todo) },
                onDelete = { onTodoDelete(todo) }
            )
        }
    }
}

@Composable
fun EmptyStateView(selectedTab: TodoViewModel.TodoTab) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Info,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = MaterialTheme.colorScheme.outline
            )
            Text(
                when (selectedTab) {
                    TodoViewModel.TodoTab.TODAY -> "今天还没有待办事项"
                    TodoViewModel.TodoTab.INBOX -> "收集箱是空的"
                    TodoViewModel.TodoTab.CALENDAR -> "没有日历事项"
                    TodoViewModel.TodoTab.HISTORY -> "没有历史记录"
                },
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

@Composable
fun ErrorBanner(message: String, onDismiss: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        color = MaterialTheme.colorScheme.errorContainer,
        tonalElevation = 2.dp
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text the width left over after the button, so long messages
            // wrap instead of pushing the dismiss button off screen.
            Text(
                text = message,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onErrorContainer
            )
            IconButton(onClick = onDismiss) {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null
                )
            }
        }
    }
}

// ==================== 排序选择器 ====================

@Composable
fun TodaySortPickerSheet(
    currentMode: TodoViewModel.InboxSortMode,
    onModeSelected: (TodoViewModel.InboxSortMode) -> Unit,
    onDismiss: () -> Unit,
) {
    // Today offers a fixed subset of four modes in this order, while the inbox picker lists every
    // InboxSortMode.
    val sortModes = listOf(
        TodoViewModel.InboxSortMode.PRIORITY,
        TodoViewModel.InboxSortMode.CREATED_DESC,
        TodoViewModel.InboxSortMode.CREATED_ASC,
        TodoViewModel.InboxSortMode.UPDATED_DESC,
    )

    // onDismissRequest fires when the user taps outside the sheet or swipes it down. Choosing a
    // mode does not close the sheet here; the caller does that inside onModeSelected.
    androidx.compose.material3.ModalBottomSheet(
        onDismissRequest = onDismiss
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "排序方式",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            sortModes.forEach { mode ->
                TextButton(
                    onClick = { onModeSelected(mode) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The current mode is marked only by its semibold label; every other mode uses
                    // normal weight.
                    Text(
                        text = mode.label,
                        fontWeight = if (mode == currentMode) FontWeight.SemiBold else FontWeight.Normal
                    )
                }
            }
        }
    }
}

/**
 * Uses the same layout and selection marking as the today picker but offers every InboxSortMode.
 */
@Composable
fun InboxSortPickerSheet(
    currentMode: TodoViewModel.InboxSortMode,
    onModeSelected: (TodoViewModel.InboxSortMode) -> Unit,
    onDismiss: () -> Unit,
) {
    // Because the list comes from values(), a new sort mode appears here automatically, in
    // declaration order, and the caller still closes the sheet on selection.
    val sortModes = TodoViewModel.InboxSortMode.values().toList()

    androidx.compose.material3.ModalBottomSheet(
        onDismissRequest = onDismiss
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "排序方式",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            sortModes.forEach { mode ->
                TextButton(
                    onClick = { onModeSelected(mode) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        text = mode.label,
                        fontWeight = if (mode == currentMode) FontWeight.SemiBold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
