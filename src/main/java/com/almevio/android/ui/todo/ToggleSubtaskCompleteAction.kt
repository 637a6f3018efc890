/*
 * Hands a subtask to the view model's completion toggle, the same call that
 * ToggleTodoCompleteAction makes.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

import com.almevio.android.data.model.Todo
import com.almevio.android.viewmodel.TodoViewModel

@Composable
internal fun rememberToggleSubtaskCompleteAction(
    viewModel: TodoViewModel
): (Todo) -> Unit {
    // Nothing is remembered here, so each call builds a new action object around the view model.
    return ToggleSubtaskCompleteAction(viewModel)
}

@Stable
private class ToggleSubtaskCompleteAction(
    private val viewModel: TodoViewModel
) : (Todo) -> Unit {
    override fun invoke(it: Todo) {
        viewModel.toggleTodoComplete(it)
    }
}
