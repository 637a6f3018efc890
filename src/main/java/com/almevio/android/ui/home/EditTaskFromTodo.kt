package com.almevio.android.ui.home

import com.almevio.android.data.model.Todo
import com.almevio.android.ui.workspace.MobileTaskRow

internal class EditTaskFromTodo(
    private val row: MobileTaskRow,
    private val editingTask: androidx.compose.runtime.MutableState<MobileTaskRow?>,
) : (Todo) -> Unit {
    override fun invoke(todo: Todo) {
        editingTask.value = MobileTaskRow(todo, row.day)
    }
}
