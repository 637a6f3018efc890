package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.Todo

internal class ChildTodoSelected(
    private val original: MobileTaskRow,
    private val child: MutableState<MobileTaskRow?>,
) : Function1<Todo, Unit> {
    override fun invoke(it: Todo) {
        setChild(child, MobileTaskRow(it, original.day))
    }
}
