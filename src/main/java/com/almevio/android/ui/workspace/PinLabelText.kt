package com.almevio.android.ui.workspace

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class PinLabelText(private val row: MobileTaskRow) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // isPinned is compared with true, so null and false both select the second label.
        Text(if (row.todo.isPinned == true) "取消置顶" else "置顶待办")
    }
}
