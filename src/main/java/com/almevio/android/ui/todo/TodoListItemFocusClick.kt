package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

internal class TodoListItemFocusClick(
    private val onFocusClick: (Todo) -> Unit,
    private val todo: Todo
) : Function0<Unit> {
    override fun invoke() {
        onFocusClick(todo)
    }
}
