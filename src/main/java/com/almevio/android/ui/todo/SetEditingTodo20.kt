package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo

internal class SetEditingTodo20(private val editingTodoDelegate: MutableState<Todo?>) :
        (Todo) -> Unit {
    override fun invoke(it: Todo) {
        editingTodoDelegate.value = it
    }
}
