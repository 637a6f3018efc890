package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.almevio.android.data.model.Todo
import com.almevio.android.viewmodel.TodoViewModel

@Composable
private fun LazyItemScope.TodoItemContent(
    item: Todo,
    viewMode: TodoViewModel.ViewMode,
    isEditMode: Boolean,
    onTodoClick: (Todo) -> Unit,
    onTodoComplete: (Todo) -> Unit,
    onTodoDelete: (Todo) -> Unit
) {
    TodoItemCard(
        todo = item,
        viewMode = viewMode,
        isEditMode = isEditMode,
        onTodoClick = { onTodoClick(item) },
        onTodoComplete = { onTodoComplete(item) },
        onTodoDelete = { onTodoDelete(item) }
    )
}
