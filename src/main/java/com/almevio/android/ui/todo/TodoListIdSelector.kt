package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

private val TodoListIdSelector = { todo: Todo -> todo.id ?: 0 }
