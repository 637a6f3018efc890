package com.almevio.android.ui.todo

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.almevio.android.viewmodel.TodoViewModel

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun rememberTodoScreenContent(
    scope: CoroutineScope,
    drawerState: DrawerState,
    viewModel: TodoViewModel,
    showThemePicker: MutableState<Boolean>,
    showInboxSortPicker: MutableState<Boolean>,
    showTodaySortPicker: MutableState<Boolean>,
    selectedTab: State<TodoViewModel.TodoTab>,
    timeRange: State<TodoViewModel.TimeRange>,
    searchQuery: State<String>,
    viewMode: State<TodoViewModel.ViewMode>,
    inboxSortMode: State<TodoViewModel.InboxSortMode>,
    todaySortMode: State<TodoViewModel.InboxSortMode>
): @Composable () -> Unit {
    // Every key is a state holder, the scope, the drawer state or the view model, never a plain
    // value. Ordinary value changes therefore create no new content object; only a different
    // holder passed in by the caller does.
    val content = remember(
        scope,
        drawerState,
        viewModel,
        showThemePicker,
        showInboxSortPicker,
        showTodaySortPicker,
        selectedTab,
        timeRange,
        searchQuery,
        viewMode,
        inboxSortMode,
        todaySortMode
    ) {
        // The arguments are named because the constructor order differs from the parameter order
        // of rememberTodoScreenContent.
        TodoScreenContent(
            showThemePicker = showThemePicker,
            selectedTab = selectedTab,
            showInboxSortPicker = showInboxSortPicker,
            showTodaySortPicker = showTodaySortPicker,
            timeRange = timeRange,
            searchQuery = searchQuery,
            viewMode = viewMode,
            inboxSortMode = inboxSortMode,
            todaySortMode = todaySortMode,
            scope = scope,
            drawerState = drawerState,
            viewModel = viewModel
        )
    }
    // The content object is called from a composable lambda: Compose cannot invoke a class that
    // implements a composable function type when it is handed on as the slot itself.
    val slot: @Composable () -> Unit = { content() }
    return slot
}

/**
 * The fields are the same holders used as remember keys; todaySortMode uses the same InboxSortMode
 * type as inboxSortMode.
 */
@Stable
private class TodoScreenContent(
    private val showThemePicker: MutableState<Boolean>,
    private val selectedTab: State<TodoViewModel.TodoTab>,
    private val showInboxSortPicker: MutableState<Boolean>,
    private val showTodaySortPicker: MutableState<Boolean>,
    private val timeRange: State<TodoViewModel.TimeRange>,
    private val searchQuery: State<String>,
    private val viewMode: State<TodoViewModel.ViewMode>,
    private val inboxSortMode: State<TodoViewModel.InboxSortMode>,
    private val todaySortMode: State<TodoViewModel.InboxSortMode>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val viewModel: TodoViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading .value here, inside the composable invoke, subscribes this content to the
        // states. Reading them in the remember block would freeze the first values.
        TodoTopBar(
            selectedTab = selectedTab.value,
            timeRange = timeRange.value,
            searchQuery = searchQuery.value,
            viewMode = viewMode.value,
            inboxSortMode = inboxSortMode.value,
            todaySortMode = todaySortMode.value,
            onMenuClick = rememberOpenDrawerAction(scope, drawerState),
            onSearchQueryChange = rememberSetSearchQueryAction(viewModel),
            onViewModeToggle = rememberToggleViewModeAction(viewModel),
            onThemeClick = rememberShowThemePickerAction(showThemePicker),
            onSortClick = rememberTabSortPickerAction(
                selectedTab, showInboxSortPicker, showTodaySortPicker
            )
        )
    }
}
