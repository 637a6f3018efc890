package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import com.almevio.android.data.model.Todo

fun GridTodoItemContent(
    items: List<Todo>,
    selectedTheme: String,
    onTodoClick: (Todo) -> Unit,
    onStatusToggle: (Todo) -> Unit
): @Composable LazyStaggeredGridItemScope.(Int) -> Unit = { index ->
    val todo = items[index]
    WeekTodoCard(
        todo = todo,
        theme = selectedTheme,
        onClick = { onTodoClick(todo) },
        onStatusToggle = { onStatusToggle(todo) }
    )
}
