package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import com.almevio.android.data.model.Todo

internal fun LazyGridScope.todoCardGridItems(
    items: List<Todo>,
    theme: String,
    onFocusClick: ((Todo) -> Unit)?,
    onPostpone: ((Todo, String) -> Unit)?,
    onTodoClick: (Todo) -> Unit,
    onStatusToggle: (Todo) -> Unit,
) {
    items(items) { todo ->
        TodoCard(
            todo,
            theme,
            { onTodoClick(todo) },
            { onStatusToggle(todo) },
            onFocusClick?.let { { it(todo) } },
            onPostpone?.let { { days: String -> it(todo, days) } },
        )
    }
}
