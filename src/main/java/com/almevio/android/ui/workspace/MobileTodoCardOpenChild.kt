package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

internal class MobileTodoCardOpenChild(
    private val onChild: (Todo) -> Unit,
    private val child: Todo
) : (() -> Unit) {
    override fun invoke() = onChild(child)
}
