package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import kotlin.Unit

private class DeleteChildAction(
    private val del: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : (Todo) -> Unit {
    override fun invoke(child: Todo) {
        del(MobileTaskRow(child, row.day))
    }
}
