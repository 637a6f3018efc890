package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.almevio.android.data.model.Todo

private class TodoListItemContent(
    private val items: List<Todo>,
    private val onTodoClick: (Todo) -> Unit,
    private val onStatusToggle: (Todo) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val todo = items[index]
        WeekTodoListItem(
            todo = todo,
            onClick = { onTodoClick(todo) },
            onStatusToggle = { onStatusToggle(todo) }
        )
    }
}
