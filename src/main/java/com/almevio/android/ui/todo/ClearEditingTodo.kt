package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.Todo

class ClearEditingTodo(private val editingTodo: MutableState<Todo?>) : () -> Unit {
    override fun invoke() {
        editingTodo.value = null
    }
}
