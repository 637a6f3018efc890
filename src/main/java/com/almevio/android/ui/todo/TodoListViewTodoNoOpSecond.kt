package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

internal object TodoListViewTodoNoOpSecond : Function1<Todo, Unit> {
    override fun invoke(it: Todo) { }
}
