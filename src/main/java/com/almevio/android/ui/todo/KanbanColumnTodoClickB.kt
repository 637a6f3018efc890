package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

internal class KanbanColumnTodoClickB(
    private val onTodoClick: (Todo) -> Unit,
    private val todo: Todo
) : () -> Unit {
    override fun invoke() {
        onTodoClick(todo)
    }
}
