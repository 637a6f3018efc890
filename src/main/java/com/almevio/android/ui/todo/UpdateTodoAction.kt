package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.viewmodel.TodoViewModel

@Composable
internal fun rememberUpdateTodoAction(
    viewModel: TodoViewModel
): (Todo, String?, TodoStatus?) -> Unit {
    return UpdateTodoAction(viewModel)
}

// Todos without an id are not saved yet and are skipped.
@Stable
private class UpdateTodoAction(
    private val viewModel: TodoViewModel
) : (Todo, String?, TodoStatus?) -> Unit {
    override fun invoke(todo: Todo, taskDate: String?, status: TodoStatus?) {
        // A null date or status stays null in the request; a status is sent as its value field.
        todo.id?.let { todoId ->
            viewModel.updateTodo(
                todoId,
                UpdateTodoRequest(status = status?.value, taskDate = taskDate)
            )
        }
    }
}
