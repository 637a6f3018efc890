package com.almevio.android.ui.home

import com.almevio.android.data.model.Todo
import com.almevio.android.ui.workspace.MobileTaskRow

internal class FocusTaskFromTodo(
    private val row: MobileTaskRow,
    private val focusTask: androidx.compose.runtime.MutableState<MobileTaskRow?>,
) : (Todo) -> Unit {
    override fun invoke(todo: Todo) {
        focusTask.value = MobileTaskRow(todo, row.day)
    }
}
