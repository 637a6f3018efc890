package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

private class ChildFocusAction(
    private val onChildFocus: (Todo) -> Unit,
    private val child: Todo,
) : () -> Unit {
    override fun invoke() = onChildFocus(child)
}
