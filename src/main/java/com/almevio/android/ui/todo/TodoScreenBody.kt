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
     * The invoke operator lets the caller use an instance like a composable function, for example
     * body(paddingValues) inside a Scaffold content lambda.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // fillMaxSize comes before padding, so the column first takes the whole area and then
        // insets its children by the caller's paddingValues.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // The filter bar is shown on every tab and stays visible while loading.
            TodoFilterBar(
                selectedFilter = selectedFilter.value,
                onFilterSelected = rememberSetFilterAction(viewModel)
            )
            if ((selectedTab.value === TodoViewModel.TodoTab.TODAY) && (timeRange.value === TodoViewModel.TimeRange.TODAY)) {
                DateNavigationBar(
                    selectedDate = selectedTodayDate.value,
                    onDateSelected = SetSelectedTodayDate2(viewModel)
                )
            }
            // Only the INBOX tab gets the category bar; a null selectedCategoryId is passed
            // through unchanged.
            if ((selectedTab.value === TodoViewModel.TodoTab.INBOX)) {
                CategoryFilterBar(
                    categories = categories.value,
                    selectedCategoryId = selectedCategoryId.value,
                    onCategorySelected = SetSelectedCategory3(viewModel)
                )
            }
            // The banner appears whenever errorMessage is non-null, and it sits above the spinner
            // or tab content rather than replacing them.
            errorMessage.value?.let { error: String ->
                ErrorBanner(error, ClearError4(viewModel))
            }
            // While loading, the spinner takes the place of all tab content, but the bars and
            // banner above stay composed and usable.
            if (isLoading.value) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else {
                // CALENDAR and TODAY have their own branches; every other tab, INBOX included,
                // falls to else.
                when (selectedTab.value) {
                    TodoViewModel.TodoTab.CALENDAR -> {
                        TodoCalendarView(
                            todos = todos.value,
                            onDateSelected = LoadTodosForDate6(viewModel)
                        )
                    }
                    TodoViewModel.TodoTab.TODAY -> {
                        // Only the WEEK range gets the week view; TODAY and any other range go to
                        // the else branch.
                        when (timeRange.value) {
                            TodoViewModel.TimeRange.WEEK -> {
                                TodoWeekView(
                                    todos = filteredTodos,
                                    selectedDate = selectedWeekDate.value,
                                    weekViewMode = weekViewMode.value,
                                    selectedTheme = selectedTheme.value,
                                    onDateChange = { date: Date -> viewModel.setSelectedWeekDate(date) },
                                    onViewModeChange = { mode: TodoViewModel.WeekViewMode -> viewModel.setWeekViewMode(mode) },
                                    onTodoClick = rememberSetEditingTodoAction(editingTodo),
                                    onStatusToggle = rememberToggleTodoCompleteAction(viewModel),
                                    onTodoDrop = rememberUpdateTodoAction(viewModel)
                                )
                            }
                            else -> {
                                // The empty check runs before the view-mode split, so an empty
                                // list shows EmptyStateView in both LIST and CARD modes, keyed by
                                // the current tab.
                                if (filteredTodos.isEmpty()) {
                                    EmptyStateView(selectedTab.value)
                                } else {
                                    // View modes other than LIST and CARD reach the empty else and
                                    // draw nothing in this slot.
                                    when (viewMode.value) {
                                        TodoViewModel.ViewMode.LIST -> {
                                            // The subtask save callback passes subtaskTitle.value
                                            // to createSubtask before clearing it. Clearing first
                                            // would save an empty title. Dismiss clears the same
                                            // two states without saving, so only one subtask
                                            // editor is open at a time.
                                            TodoListView(
                                                todos = filteredTodos,
                                                isEditMode = isEditMode.value,
                                                addingSubtaskTo = addingSubtaskTo.value,
                                                subtaskTitle = subtaskTitle.value,
                                                onSubtaskTitleChange = rememberSetSubtaskTitleAction(subtaskTitle),
                                                onTodoClick = rememberSetEditingTodoAction(editingTodo),
                                                onStatusToggle = rememberToggleTodoCompleteAction(viewModel),
                                                onAddSubtask = rememberSetAddingSubtaskToAction(addingSubtaskTo),
                                                onSaveSubtask = rememberAddSubtaskAction(viewModel, subtaskTitle, addingSubtaskTo),
                                                onCancelSubtask = rememberCancelSubtaskAction(subtaskTitle, addingSubtaskTo),
                                                onFocusClick = rememberSetFocusTimerTodoAction(focusTimerTodo),
                                                onPostpone = UpdateTodoDate19(viewModel)
                                            )
                                        }
                                        // The card grid takes no subtask or edit-mode inputs, so
                                        // addingSubtaskTo, subtaskTitle and isEditMode have no
                                        // effect in CARD mode.
                                        TodoViewModel.ViewMode.CARD -> {
                                            // Its callbacks are separate objects from the list
                                            // branch's remember helpers, even though they are
                                            // built from the same editingTodo, focusTimerTodo and
                                            // viewModel.
                                            TodoCardGrid(
                                                todos = filteredTodos,
                                                theme = selectedTheme.value,
                                                onTodoClick = SetEditingTodo20(editingTodo),
                                                onStatusToggle = ToggleTodoComplete21(viewModel),
                                                onFocusClick = SetFocusTimerTodo22(focusTimerTodo),
                                                onPostpone = UpdateTodoDate23(viewModel)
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
                        // The same empty-state rule as the today branch applies to every remaining
                        // tab, for example INBOX.
                        if (filteredTodos.isEmpty()) {
                            EmptyStateView(selectedTab.value)
                        } else {
                            // This is the same split as above: LIST, CARD, and nothing for any
                            // other mode.
                            when (viewMode.value) {
                                // Nothing in this body clears subtaskTitle or addingSubtaskTo when
                                // selectedTab changes, so a value set under one tab is still
                                // passed to the list under another.
                                TodoViewModel.ViewMode.LIST -> {
                                    // This repeats the today-tab list but passes showDate, which is
                                    // true only for the INBOX tab.
                                    TodoListView(
                                        todos = filteredTodos,
                                        isEditMode = isEditMode.value,
                                        addingSubtaskTo = addingSubtaskTo.value,
                                        subtaskTitle = subtaskTitle.value,
                                        onSubtaskTitleChange = SetSubtaskTitle24(subtaskTitle),
                                        onTodoClick = SetEditingTodo25(editingTodo),
                                        onStatusToggle = ToggleTodoComplete26(viewModel),
                                        onAddSubtask = SetAddingSubtaskTo27(addingSubtaskTo),
                                        onSaveSubtask = CreateSubtask28(viewModel, subtaskTitle, addingSubtaskTo),
                                        onCancelSubtask = ClearSubtaskInput29(subtaskTitle, addingSubtaskTo),
                                        onFocusClick = SetFocusTimerTodo30(focusTimerTodo),
                                        onPostpone = UpdateTodoDate31(viewModel),
                                        showDate = (selectedTab.value === TodoViewModel.TodoTab.INBOX)
                                    )
                                }
                                TodoViewModel.ViewMode.CARD -> {
                                    // Unlike the list above, the card grid gets no showDate
                                    // argument, so INBOX cards receive no date flag from here.
                                    TodoCardGrid(
                                        todos = filteredTodos,
                                        theme = selectedTheme.value,
                                        onTodoClick = SetEditingTodo32(editingTodo),
                                        onStatusToggle = ToggleTodoComplete33(viewModel),
                                        onFocusClick = SetFocusTimerTodo34(focusTimerTodo),
                                        onPostpone = UpdateTodoDate35(viewModel)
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
