package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import kotlin.Unit

private class OpenChildAction(
    private val onOpen: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : (Todo) -> Unit {
    override fun invoke(it: Todo) {
        onOpen(MobileTaskRow(it, row.day))
    }
}
