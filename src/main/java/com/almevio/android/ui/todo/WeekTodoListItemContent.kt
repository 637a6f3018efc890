package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.almevio.android.data.model.Todo

fun WeekTodoListItemContent(
    items: List<Todo>,
    onTodoClick: (Todo) -> Unit,
    onStatusToggle: (Todo) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val todo = items[index]
    WeekTodoListItem(
        todo = todo,
        onClick = { onTodoClick(todo) },
        onStatusToggle = { onStatusToggle(todo) }
    )
}
