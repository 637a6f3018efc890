package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

fun TodoListClickAction(
    onTodoClick: (Todo) -> Unit,
    todo: Todo
): () -> Unit = { onTodoClick(todo) }
