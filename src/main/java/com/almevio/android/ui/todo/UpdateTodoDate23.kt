package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.viewmodel.TodoViewModel

internal class UpdateTodoDate23(private val viewModel: TodoViewModel) :
        (Todo, String) -> Unit {
    override fun invoke(todo: Todo, newDate: String) {
        todo.id?.let { id ->
            viewModel.updateTodo(
                    id = id,
                    request =
                            UpdateTodoRequest(
                                    taskDate = newDate
                            )
            )
        }
    }
}
