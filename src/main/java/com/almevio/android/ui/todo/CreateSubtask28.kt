package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo
import com.almevio.android.viewmodel.TodoViewModel

internal class CreateSubtask28(
    private val viewModel: TodoViewModel,
    private val subtaskTitleDelegate: MutableState<String>,
    private val addingSubtaskToDelegate: MutableState<Int?>
) : (Todo) -> Unit {
    override fun invoke(parent: Todo) {
        // A blank or whitespace-only title does nothing: nothing is sent and both states keep
        // their values.
        if (subtaskTitleDelegate.value.isNotBlank()) {
            viewModel.createSubtask(parent.id, subtaskTitleDelegate.value)
            subtaskTitleDelegate.value = ""
            addingSubtaskToDelegate.value = null
        }
    }
}
