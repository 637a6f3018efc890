package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import kotlin.Unit

private class ToggleChildAction(
    private val onToggle: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : (Todo) -> Unit {
    override fun invoke(it: Todo) {
        onToggle(MobileTaskRow(it, row.day))
    }
}
