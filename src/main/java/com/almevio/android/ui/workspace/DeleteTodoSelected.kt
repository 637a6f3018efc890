package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.Todo

internal class DeleteTodoSelected(
    private val original: MobileTaskRow,
    private val deleting: MutableState<MobileTaskRow?>,
) : Function1<Todo, Unit> {
    override fun invoke(it: Todo) {
        setDeleting(deleting, MobileTaskRow(it, original.day))
    }
}
