package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.almevio.android.data.model.Todo

class TodoListItemContent(
    private val items: List<Todo>,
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
    private val onPostpone: ((Todo, String) -> Unit)?,
    private val showDate: Boolean
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // items[index] throws if the index is outside the list, so the lazy list's item count must
        // match items.size.
        TodoListItemWithChildren(
            todo = items[index],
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
