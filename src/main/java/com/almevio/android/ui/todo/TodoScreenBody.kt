package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.almevio.android.data.model.InboxCategory
import com.almevio.android.data.model.Todo
import com.almevio.android.viewmodel.TodoViewModel

import java.util.Date

/**
 * Scaffold content of the todo screen: filter bars, error banner and the view for the selected tab.
 */
internal class TodoScreenBody(
    private val filteredTodos: List<Todo>,
    private val editingTodo: MutableState<Todo?>,
    private val subtaskTitle: MutableState<String>,
    private val addingSubtaskTo: MutableState<Int?>,
    private val focusTimerTodo: MutableState<Todo?>,
    private val selectedFilter: State<TodoViewModel.TodoFilter>,
    private val viewModel: TodoViewModel,
    private val selectedTab: State<TodoViewModel.TodoTab>,
    private val timeRange: State<TodoViewModel.TimeRange>,
    private val selectedTodayDate: State<Date>,
    private val categories: State<List<InboxCategory>>,
    private val selectedCategoryId: State<Int?>,
    private val errorMessage: State<String?>,
    private val isLoading: State<Boolean>,
    private val todos: State<List<Todo>>,
    private val selectedWeekDate: State<Date>,
    private val weekViewMode: State<TodoViewModel.WeekViewMode>,
    private val selectedTheme: MutableState<String>,
    private val viewMode: State<TodoViewModel.ViewMode>,
    private val isEditMode: State<Boolean>
) {
    /**
     * State values are read here, inside composition, so changes to them recompose this body.
     * filteredTodos is a plain list fixed when the class is built, so a new instance is needed to
     * show a different filtered list.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            TodoFilterBar(
                selectedFilter = selectedFilter.value,
                onFilterSelected = { f -> viewModel.setSelectedFilter(f) }
            )
            // The day navigation bar appears only when both the tab and the time range are TODAY.
            // The week range and every other tab have no day picker here.
            if ((selectedTab.value === TodoViewModel.TodoTab.TODAY) && (timeRange.value === TodoViewModel.TimeRange.TODAY)) {
                DateNavigationBar(
                    selectedDate = selectedTodayDate.value,
                    onDateSelected = { date: Date -> viewModel.setSelectedTodayDate(date) }
                )
            }
            // Category filtering is offered only on the INBOX tab.
            if ((selectedTab.value === TodoViewModel.TodoTab.INBOX)) {
                CategoryFilterBar(
                    categories = categories.value,
                    selectedCategoryId = selectedCategoryId.value,
                    onCategorySelected = { categoryId: Int? -> viewModel.setSelectedCategory(categoryId) }
                )
            }
            // The banner is shown only for a non-null message, and dismissing it clears the error
            // in the view model.
            errorMessage.value?.let { error: String ->
                ErrorBanner(error, { viewModel.clearError() })
            }
            // While loading, the spinner takes the place of the tab content only. The filter bars
            // and the error banner above it stay visible.
            if (isLoading.value) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else {
                when (selectedTab.value) {
                    TodoViewModel.TodoTab.CALENDAR -> {
                        TodoCalendarView(
                            todos = todos.value,
                            onDateSelected = { date: Date -> viewModel.setSelectedTodayDate(date); viewModel.setSelectedTab(TodoViewModel.TodoTab.TODAY, false); }
                        )
                    }
                    TodoViewModel.TodoTab.TODAY -> {
                        when (timeRange.value) {
                            TodoViewModel.TimeRange.WEEK -> {
                                // The week view renders even when filteredTodos is empty, since
                                // the empty-state check applies only to the non-week range. Its
                                // date is selectedWeekDate, which is separate from the today date
                                // used by the date bar.
                                TodoWeekView(
                                    todos = filteredTodos,
                                    selectedDate = selectedWeekDate.value,
                                    viewMode = weekViewMode.value,
                                    theme = selectedTheme.value,
                                    onDateSelected = { date: Date -> viewModel.setSelectedWeekDate(date) },
                                    onModeChange = { mode: TodoViewModel.WeekViewMode -> viewModel.setWeekViewMode(mode) },
                                    onTodoEdit = { todo: Todo -> editingTodo.value = todo },
                                    onTodoSelected = { todo: Todo -> viewModel.selectTodo(todo) },
                                    onMove = { todo: Todo, date: Date, hour: Int -> viewModel.moveTodoToDate(todo, date, hour) }
                                )
                            }
                            else -> {
                                if (filteredTodos.isEmpty()) {
                                    EmptyStateView(selectedTab.value)
                                } else {
                                    // Only LIST and CARD draw anything. Any other view mode leaves
                                    // the area below the bars blank.
                                    when (viewMode.value) {
                                        TodoViewModel.ViewMode.LIST -> {
                                            // The subtask save callback passes subtaskTitle.value
                                            // to addSubtask before clearing it. Clearing first
                                            // would save an empty title. Dismiss clears the same
                                            // two states without saving, so only one subtask
                                            // editor is open at a time.
                                            TodoListView(
                                                todos = filteredTodos,
                                                isEditMode = isEditMode.value,
                                                addingSubtaskTo = addingSubtaskTo.value,
                                                subtaskTitle = subtaskTitle.value,
                                                onSubtaskTitleChange = { subtaskTitle.value = it },
                                                onTodoEdit = { todo: Todo -> editingTodo.value = todo },
                                                onTodoSelected = { todo: Todo -> viewModel.selectTodo(todo) },
                                                onAddSubtask = { todoId: Int -> addingSubtaskTo.value = todoId },
                                                onSubtaskSave = { todo: Todo -> viewModel.addSubtask(todo.id, subtaskTitle.value); addingSubtaskTo.value = null; subtaskTitle.value = ""; },
                                                onSubtaskDismiss = { subtaskTitle.value = ""; addingSubtaskTo.value = null; },
                                                onTimerClick = { todo: Todo -> focusTimerTodo.value = todo },
                                                onMove = { fromIndex: Int, toIndex: Int -> viewModel.moveTodo(fromIndex, toIndex) }
                                            )
                                        }
                                        TodoViewModel.ViewMode.CARD -> {
                                            // The card grid takes no edit-mode or subtask state,
                                            // so subtasks can only be added from the list view.
                                            TodoCardGrid(
                                                todos = filteredTodos,
                                                selectedTheme = selectedTheme.value,
                                                onTodoEdit = { todo: Todo -> editingTodo.value = todo },
                                                onTodoSelected = { todo: Todo -> viewModel.selectTodo(todo) },
                                                onTimerClick = { todo: Todo -> focusTimerTodo.value = todo },
                                                onMove = { fromIndex: Int, toIndex: Int -> viewModel.moveTodo(fromIndex, toIndex) }
                                            )
                                        }
                                        else -> {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        // Every tab other than CALENDAR and TODAY goes through this branch, so an
                        // empty filtered list shows EmptyStateView for that tab.
                        if (filteredTodos.isEmpty()) {
                            EmptyStateView(selectedTab.value)
                        } else {
                            when (viewMode.value) {
                                TodoViewModel.ViewMode.LIST -> {
                                    // This repeats the today-tab list but passes isInbox, which is
                                    // true only for the INBOX tab.
                                    TodoListView(
                                        todos = filteredTodos,
                                        isEditMode = isEditMode.value,
                                        addingSubtaskTo = addingSubtaskTo.value,
                                        subtaskTitle = subtaskTitle.value,
                                        onSubtaskTitleChange = { subtaskTitle.value = it },
                                        onTodoEdit = { todo: Todo -> editingTodo.value = todo },
                                        onTodoSelected = { todo: Todo -> viewModel.selectTodo(todo) },
                                        onAddSubtask = { todoId: Int -> addingSubtaskTo.value = todoId },
                                        onSubtaskSave = { todo: Todo -> viewModel.addSubtask(todo.id, subtaskTitle.value); addingSubtaskTo.value = null; subtaskTitle.value = ""; },
                                        onSubtaskDismiss = { subtaskTitle.value = ""; addingSubtaskTo.value = null; },
                                        onTimerClick = { todo: Todo -> focusTimerTodo.value = todo },
                                        onMove = { fromIndex: Int, toIndex: Int -> viewModel.moveTodo(fromIndex, toIndex) },
                                        isInbox = (selectedTab.value === TodoViewModel.TodoTab.INBOX)
                                    )
                                }
                                TodoViewModel.ViewMode.CARD -> {
                                    TodoCardGrid(
                                        todos = filteredTodos,
                                        selectedTheme = selectedTheme.value,
                                        onTodoEdit = { todo: Todo -> editingTodo.value = todo },
                                        onTodoSelected = { todo: Todo -> viewModel.selectTodo(todo) },
                                        onTimerClick = { todo: Todo -> focusTimerTodo.value = todo },
                                        onMove = { fromIndex: Int, toIndex: Int -> viewModel.moveTodo(fromIndex, toIndex) }
                                    )
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
