package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

fun TodoGridClickAction(
    onTodoClick: (Todo) -> Unit,
    todo: Todo
): () -> Unit = { onTodoClick(todo) }
