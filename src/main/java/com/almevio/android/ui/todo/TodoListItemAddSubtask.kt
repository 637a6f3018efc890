package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

internal class TodoListItemAddSubtask(
    private val onAddSubtask: (Todo) -> Unit,
    private val todo: Todo
) : Function0<Unit> {
    override fun invoke() {
        onAddSubtask(todo)
    }
}
