package com.almevio.android.ui.home

import com.almevio.android.data.model.Todo
import com.almevio.android.ui.workspace.MobileTaskRow
import com.almevio.android.ui.workspace.MobileWorkspaceViewModel

internal class ToggleTodoRow(
    private val workspace: MobileWorkspaceViewModel,
    private val row: MobileTaskRow,
) : (Todo) -> Unit {
    override fun invoke(todo: Todo) {
        workspace.toggle(MobileTaskRow(todo, row.day))
    }
}
