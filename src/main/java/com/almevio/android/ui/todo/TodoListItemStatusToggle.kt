package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

internal class TodoListItemStatusToggle(
    private val onStatusToggle: (Todo) -> Unit,
    private val todo: Todo
) : Function0<Unit> {
    override fun invoke() {
        onStatusToggle(todo)
    }
}
