package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

/** 事件编辑抽屉：删除事件 */
internal class DeleteTodoAction(
    private val todo: Todo,
    private val onDelete: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        todo.id?.let { onDelete(it) }
    }
}
