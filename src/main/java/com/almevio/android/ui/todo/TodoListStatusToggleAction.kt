package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo

fun TodoListStatusToggleAction(
    onStatusToggle: (Todo) -> Unit,
    todo: Todo
): () -> Unit = { onStatusToggle(todo) }
