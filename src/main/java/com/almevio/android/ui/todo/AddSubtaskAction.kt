package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable

import com.almevio.android.data.model.Todo
import com.almevio.android.viewmodel.TodoViewModel

@Composable
internal fun rememberAddSubtaskAction(
    viewModel: TodoViewModel,
    subtaskTitle: MutableState<String>,
    addingSubtaskTo: MutableState<Int?>
): (Todo) -> Unit {
    // Nothing is remembered here, so each call builds a new action object around the same view
    // model and states.
    return AddSubtaskAction(viewModel, subtaskTitle, addingSubtaskTo)
}

// Creates the subtask only for a non-blank title, then clears the input.
@Stable
private class AddSubtaskAction(
    private val viewModel: TodoViewModel,
    private val subtaskTitle: MutableState<String>,
    private val addingSubtaskTo: MutableState<Int?>
) : (Todo) -> Unit {
    override fun invoke(parent: Todo) {
        // A title that is empty or only whitespace does nothing: the view model is not called and
        // both states keep their values.
        if (subtaskTitle.value.isNotBlank()) {
            viewModel.createSubtask(parent.id, subtaskTitle.value)
            subtaskTitle.value = ""
            addingSubtaskTo.value = null
        }
    }
}
