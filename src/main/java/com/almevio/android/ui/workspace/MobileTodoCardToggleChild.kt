package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

internal class MobileTodoCardToggleChild(
    private val onChildToggle: (Todo) -> Unit,
    private val child: Todo
) : (() -> Unit) {
    override fun invoke() = onChildToggle(child)
}
