package com.almevio.android.ui.timeline

import com.almevio.android.data.model.Todo

/**
 * CalendarWeekView 周网格中的待办编辑回调。
 */
internal class TodoEditAction(
    private val onTodoEdit: (Todo) -> Unit,
    private val todo: Todo,
) : () -> Unit {
    override fun invoke() {
        onTodoEdit(todo)
    }
}
