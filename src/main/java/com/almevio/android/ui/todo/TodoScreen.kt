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
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Today
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ViewList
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
    onNavigateToTimelineCalendar: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val viewModel = remember { TodoViewModel(context) }

    // The pieces (top bar, body, drawer actions) take State objects and read .value inside
    // composition, so the flows are collected here without delegates.
    val selectedTab = viewModel.selectedTab.collectAsState()
    val timeRange = viewModel.timeRange.collectAsState()
    val selectedFilter = viewModel.selectedFilter.collectAsState()
    val inboxCategories = viewModel.categories.collectAsState()
    val selectedCategoryId = viewModel.selectedCategoryId.collectAsState()
    val searchQuery = viewModel.searchQuery.collectAsState()
    val isEditMode = viewModel.isEditMode.collectAsState()
    val viewMode = viewModel.viewMode.collectAsState()
    val weekViewMode = viewModel.weekViewMode.collectAsState()
    val selectedWeekDate = viewModel.selectedWeekDate.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val errorMessage = viewModel.errorMessage.collectAsState()
    // 使用 todos 状态流而不是函数，确保状态变化时能正确触发重新计算
    val allTodos = viewModel.todos.collectAsState()
    val inboxSortMode = viewModel.inboxSortMode.collectAsState()
    val todaySortMode = viewModel.todaySortMode.collectAsState()
    val selectedTodayDate = viewModel.selectedTodayDate.collectAsState()

    // 计算过滤后的 todos - 当 todos、标签页、时间范围、筛选、分类、搜索或排序变化时重新计算
    val todos = remember(
        allTodos.value,
        selectedTab.value,
        timeRange.value,
        selectedFilter.value,
        selectedCategoryId.value,
        searchQuery.value,
        inboxSortMode.value,
        todaySortMode.value
    ) {
        // getFilteredTodos takes no arguments, so the keys only decide when it runs again; its
        // result comes from the view model's own state.
        android.util.Log.d("TodoScreen", "🔄 重新计算 filteredTodos：todos.size=${allTodos.value.size}, tab=${selectedTab.value}, timeRange=${timeRange.value}")
        viewModel.getFilteredTodos()
    }

    // 处理从日历跳转过来时的初始标签页
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once on first composition: overdue todos are cancelled on
        // the server and the categories and stats load beside the list that init loads.
        viewModel.autoCancelOverdueTodos()
        viewModel.loadCategories()
        viewModel.loadStats()
        // A tab requested through the shared pendingInitialTab is applied here and then cleared,
        // so a later return to this screen does not apply it again.
        TodoViewModel.pendingInitialTab?.let { tab ->
            if (tab == TodoViewModel.TodoTab.CALENDAR) {
                // 如果需要打开日历，通过回调处理
                onNavigateToTimelineCalendar?.invoke()
            } else {
                viewModel.setSelectedTab(tab)
            }
            // 清空状态
            TodoViewModel.pendingInitialTab = null
        }
    }

    // ✅ 初始化 drawerState
    val drawerState = androidx.compose.material3.rememberDrawerState(
        initialValue = androidx.compose.material3.DrawerValue.Closed
    )

    // The drawer's open and close are suspend calls that run inside this composition's scope.
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val showCreateDialog = remember { mutableStateOf(false) }
    var showStatsDialog by remember { mutableStateOf(false) }
    val showThemePicker = remember { mutableStateOf(false) }
    val showInboxSortPicker = remember { mutableStateOf(false) }
    val showTodaySortPicker = remember { mutableStateOf(false) }
    // The card skin chosen in the theme picker, passed to the card grid and the week view.
    val currentTheme = remember { mutableStateOf("default") }
    val editingTodo = remember { mutableStateOf<Todo?>(null) }
    val addingSubtaskTo = remember { mutableStateOf<Int?>(null) }
    val subtaskTitle = remember { mutableStateOf("") }
    val showFocusTimerForTodo = remember { mutableStateOf<Todo?>(null) }

    // The drawer wraps the whole scaffold, so it slides over the top bar as well as the list.
    androidx.compose.material3.ModalNavigationDrawer(
        drawerContent = {
            TodoSideMenu(
                selectedTab = selectedTab.value,
                timeRange = timeRange.value,
                categories = inboxCategories.value,
                selectedCategoryId = selectedCategoryId.value,
                onTabSelected = TodoTabSelectAction(onNavigateToTimelineCalendar, viewModel, scope, drawerState),
                onWeekSelected = WeekViewOpenAction(viewModel, scope, drawerState),
                onCategorySelected = CategorySelectAction(viewModel, scope, drawerState),
                onAddCategory = CategoryCreateAction(viewModel),
                onDeleteCategory = CategoryDeleteAction(viewModel),
                onStatsClick = { showStatsDialog = true; scope.launch { drawerState.close() } }
            )
        },
        drawerState = drawerState
    ) {
        androidx.compose.material3.Scaffold(
            topBar = rememberTodoScreenContent(
                scope, drawerState, viewModel, showThemePicker, showInboxSortPicker, showTodaySortPicker,
                selectedTab, timeRange, searchQuery, viewMode, inboxSortMode, todaySortMode
            ),
            floatingActionButton = rememberTodoFabContent(showCreateDialog),
            containerColor = MaterialTheme.colorScheme.surface
        ) { innerPadding ->
            TodoScreenBody(
                todos, editingTodo, subtaskTitle, addingSubtaskTo, showFocusTimerForTodo, selectedFilter,
                viewModel, selectedTab, timeRange, selectedTodayDate, inboxCategories, selectedCategoryId,
                errorMessage, isLoading, allTodos, selectedWeekDate, weekViewMode, currentTheme, viewMode,
                isEditMode
            )(innerPadding)
        }  // End of Scaffold
    }  // End of ModalNavigationDrawer

    // Create Todo Dialog
    if (showCreateDialog.value) {
        // The sheet closes only from its callbacks: onDismiss closes it at once, and onCreate
        // closes it only if createTodo invokes its completion lambda. While the request runs, the
        // sheet stays open and shows isLoading and errorMessage.
        CreateTodoBottomSheet(
            onDismiss = {
                showCreateDialog.value = false
                // 如果是父任务保存成功后关闭，需要重新加载数据
                if (errorMessage.value?.contains("父任务已保存") == true) {
                    viewModel.loadTodos()
                }
            },
            onCreate = { request ->
                viewModel.createTodo(request) { showCreateDialog.value = false }
            },
            isLoading = isLoading.value,
            errorMessage = errorMessage.value,
            dateLabel = if (selectedTab.value == TodoViewModel.TodoTab.TODAY) {
                // The label is given only on TODAY as yyyy-MM-dd; on other tabs it is null.
                SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedTodayDate.value)
            } else null
        )
    }

    // Edit Todo Dialog
    editingTodo.value?.let { todo ->
        EditTodoSheet(
            todo = todo,
            onDismiss = { editingTodo.value = null },
            onSave = { id, request ->
                viewModel.updateTodo(id, request) { editingTodo.value = null }
            },
            onDelete = { id ->
                viewModel.deleteTodo(id) { editingTodo.value = null }
            },
            isLoading = isLoading.value,
            errorMessage = errorMessage.value,
            dateLabel = if (selectedTab.value == TodoViewModel.TodoTab.TODAY) {
                // Follows the same label rule as the create sheet.
                SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedTodayDate.value)
            } else null
        )
    }

    // Focus Timer Dialog
    showFocusTimerForTodo.value?.let { todo ->
        FocusTimerScreen(
            todo = todo,
            onDismiss = { showFocusTimerForTodo.value = null },
            onComplete = {
                showFocusTimerForTodo.value = null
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
    if (showThemePicker.value) {
        // onThemeSelected does not reset showThemePicker, so the sheet closes only through
        // onDismiss.
        ThemePickerBottomSheet(
            selectedTheme = currentTheme.value,
            onThemeSelected = { theme ->
                currentTheme.value = theme
            },
            onDismiss = { showThemePicker.value = false }
        )
    }

    // Sort Picker
    if (showInboxSortPicker.value) {
        // Choosing a mode stores it on the view model and closes the sheet; dismissing closes the
        // sheet and leaves the mode unchanged.
        InboxSortPickerSheet(
            currentMode = inboxSortMode.value,
            onModeSelected = { mode ->
                viewModel.setInboxSortMode(mode)
                showInboxSortPicker.value = false
            },
            onDismiss = { showInboxSortPicker.value = false }
        )
    }

    if (showTodaySortPicker.value) {
        // Uses the same close-on-select rule as the inbox picker but writes the today sort mode.
        TodaySortPickerSheet(
            currentMode = todaySortMode.value,
            onModeSelected = { mode ->
                viewModel.setTodaySortMode(mode)
                showTodaySortPicker.value = false
            },
            onDismiss = { showTodaySortPicker.value = false }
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
    // The search icon opens the field; it stays while the query is non-empty.
    var searchOpen by remember { mutableStateOf(false) }
    androidx.compose.material3.TopAppBar(
        title = {
            if (searchQuery.isEmpty() && !searchOpen) {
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
                    imageVector = Icons.Default.Menu,
                    contentDescription = "菜单"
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
                        imageVector = Icons.Default.Palette,
                        contentDescription = "卡片主题"
                    )
                }
            }
            IconButton(onClick = { searchOpen = !searchOpen; onSearchQueryChange("") }) {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = "搜索"
                )
            }
            IconButton(onClick = onViewModeToggle) {
                androidx.compose.material3.Icon(
                    imageVector = if (viewMode == TodoViewModel.ViewMode.CARD) Icons.Default.ViewList else Icons.Default.GridView,
                    contentDescription = "切换视图"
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
            icon = { androidx.compose.material3.Icon(imageVector = Icons.Default.Today, contentDescription = null) },
            label = { Text("今日") }
        )
        NavigationBarItem(
            selected = selectedTab == TodoViewModel.TodoTab.INBOX,
            onClick = { onTabSelected(TodoViewModel.TodoTab.INBOX) },
            icon = { androidx.compose.material3.Icon(imageVector = Icons.Default.Inbox, contentDescription = null) },
            label = { Text("收集箱") }
        )
        NavigationBarItem(
            selected = selectedTab == TodoViewModel.TodoTab.CALENDAR,
            onClick = { onTabSelected(TodoViewModel.TodoTab.CALENDAR) },
            icon = { androidx.compose.material3.Icon(imageVector = Icons.Default.CalendarMonth, contentDescription = null) },
            label = { Text("日历") }
        )
        NavigationBarItem(
            selected = selectedTab == TodoViewModel.TodoTab.HISTORY,
            onClick = { onTabSelected(TodoViewModel.TodoTab.HISTORY) },
            icon = { androidx.compose.material3.Icon(imageVector = Icons.Default.History, contentDescription = null) },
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
                    enabled = true,
                    selected = isSelected,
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
        items(todos, key = { it.id ?: it.hashCode() }) { todo ->
            TodoItemCard(
                todo = todo,
                viewMode = viewMode,
                isEditMode = isEditMode,
                onTodoClick = { onTodoClick(todo) },
                onTodoComplete = { onTodoComplete(todo) },
                onTodoDelete = { onTodoDelete(todo) }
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
                imageVector = Icons.Default.Inbox,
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
                    imageVector = Icons.Default.Close,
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
