package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import kotlin.Unit

private class FocusChildAction(
    private val onFocus: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : (Todo) -> Unit {
    override fun invoke(it: Todo) {
        onFocus(MobileTaskRow(it, row.day))
    }
}
