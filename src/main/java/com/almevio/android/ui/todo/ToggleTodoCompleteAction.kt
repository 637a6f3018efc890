package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

import com.almevio.android.data.model.Todo
import com.almevio.android.viewmodel.TodoViewModel

@Composable
internal fun rememberToggleTodoCompleteAction(
    viewModel: TodoViewModel
): (Todo) -> Unit {
    return ToggleTodoCompleteAction(viewModel)
}

@Stable
private class ToggleTodoCompleteAction(
    private val viewModel: TodoViewModel
) : (Todo) -> Unit {
    override fun invoke(it: Todo) {
        // The same effect as ToggleSubtaskCompleteAction; the two differ only in their names.
        viewModel.toggleTodoComplete(it)
    }
}
