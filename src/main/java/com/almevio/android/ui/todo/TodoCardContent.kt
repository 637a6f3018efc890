package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import com.almevio.android.data.model.Todo

private class TodoCardContent(
    private val items: List<Todo>,
    private val selectedTheme: String,
    private val onTodoClick: (Todo) -> Unit,
    private val onStatusToggle: (Todo) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val todo = items[index]
        WeekTodoCard(
            todo = todo,
            theme = selectedTheme,
            onClick = { onTodoClick(todo) },
            onStatusToggle = { onStatusToggle(todo) }
        )
    }
}
