package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.Todo

class EditingTodoSelected(private val editingTodo: MutableState<Todo?>) : (Todo) -> Unit {
    override fun invoke(it: Todo) {
        // Writing this MutableState recomposes every composable that reads editingTodo.
        editingTodo.value = it
    }
}
