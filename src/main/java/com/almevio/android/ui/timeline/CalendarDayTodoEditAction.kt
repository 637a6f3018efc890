package com.almevio.android.ui.timeline

import com.almevio.android.data.model.Todo

private class CalendarDayTodoEditAction(
    private val onTodoEdit: (Todo) -> Unit,
    private val todo: Todo
) : () -> Unit {
    override fun invoke() { onTodoEdit(todo) }
}
