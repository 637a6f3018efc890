package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

import com.almevio.android.data.model.Todo

@Composable
internal fun rememberSetEditingTodoAction(
    editingTodo: MutableState<Todo?>
): (Todo) -> Unit {
    return remember(editingTodo) {
        SetEditingTodoAction(editingTodo)
    }
}

@Stable
private class SetEditingTodoAction(
    private val editingTodo: MutableState<Todo?>
) : (Todo) -> Unit {
    override fun invoke(it: Todo) {
        editingTodo.value = it
    }
}
