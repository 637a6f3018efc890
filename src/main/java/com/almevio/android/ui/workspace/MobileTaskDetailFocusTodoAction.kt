package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

internal class MobileTaskDetailFocusTodoAction(
    private val onFocus: (Todo) -> Unit,
    private val row: MobileTaskRow
) : () -> Unit {
    override fun invoke() {
        onFocus(row.todo)
    }
}
