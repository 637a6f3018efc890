package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

/** Shared no-op callback for a reordered todo list. */
internal object NoOpTodoListConsumer : (List<Todo>) -> Unit {
    override fun invoke(list: List<Todo>) {}
}
