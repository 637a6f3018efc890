package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

// Todos without an id fall back to the key 0
internal object TodoListViewKeyOfTodo : Function1<Todo, Any> {
    override fun invoke(it: Todo) = it.id ?: 0
}
