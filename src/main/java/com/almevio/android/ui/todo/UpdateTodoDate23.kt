package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.viewmodel.TodoViewModel

internal class UpdateTodoDate23(private val viewModel: TodoViewModel) :
        kotlin.jvm.functions.Function2<Todo, String, Unit> {
    override fun invoke(todo: Todo, newDate: String) {
        todo.id?.let { id ->
            viewModel.updateTodo(
                    todoId = id,
                    request =
                            UpdateTodoRequest(
                                    task_date = newDate
                            )
            )
        }
    }
}
