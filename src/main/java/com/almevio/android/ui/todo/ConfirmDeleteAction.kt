package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo

private class ConfirmDeleteAction(
    private val todo: Todo,
    private val confirmDelete: MutableState<Boolean>,
    private val onDelete: ((Int) -> Unit)?
) : () -> Unit {
    override operator fun invoke() {
        confirmDelete.value = false
                        // A null id or a null onDelete skips the report, but the dialog is still
                        // closed by the line before.
                        todo.id?.let { onDelete?.invoke(it) }

                                                    }
}
