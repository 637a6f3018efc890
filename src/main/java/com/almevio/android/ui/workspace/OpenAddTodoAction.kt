package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class OpenAddTodoAction(
    private val addingTodo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        addingTodo.value = true
    }
}
