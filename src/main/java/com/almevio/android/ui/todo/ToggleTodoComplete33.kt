package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo
import com.almevio.android.viewmodel.TodoViewModel

internal class ToggleTodoComplete33(private val viewModel: TodoViewModel) :
        (Todo) -> Unit {
    override fun invoke(it: Todo) {
        viewModel.toggleTodoComplete(
                todo = it
        )
    }
}
