package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.almevio.android.data.model.Todo

/**
 * Holds the list and every row callback so one instance can draw any index. The subtask-editing
 * state goes to each row unchanged.
 */
class TodoListViewItemContent(
    private val items: List<Any?>,
    private val addingSubtaskTo: Int?,
    private val subtaskTitle: String,
    private val onSubtaskTitleChange: (String) -> Unit,
    private val onTodoClick: (Todo) -> Unit,
    private val onStatusToggle: (Todo) -> Unit,
    private val onDelete: (Todo) -> Unit,
    private val onAddSubtask: (Todo) -> Unit,
    private val onSaveSubtask: (Todo) -> Unit,
    private val onCancelSubtask: () -> Unit,
    private val onFocusClick: (Todo) -> Unit,
    private val onPostpone: (Todo, String) -> Unit,
    private val showDate: Boolean
) {
    // Renders one top-level todo of the list together with its subtasks
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        TodoListItemWithChildren(
            todo = (items[index] as Todo),
            level = 0,
            addingSubtaskTo = addingSubtaskTo,
            subtaskTitle = subtaskTitle,
            onSubtaskTitleChange = onSubtaskTitleChange,
            onEdit = onTodoClick,
            onStatusToggle = onStatusToggle,
            onDelete = onDelete,
            onAddSubtask = onAddSubtask,
            onSaveSubtask = onSaveSubtask,
            onCancelSubtask = onCancelSubtask,
            onFocusClick = onFocusClick,
            onPostpone = onPostpone,
            showDate = showDate
        )
    }
}
