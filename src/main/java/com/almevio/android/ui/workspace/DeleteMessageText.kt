package com.almevio.android.ui.workspace

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DeleteMessageText(
    private val target: MobileTaskRow,
) {
    @Composable
    operator fun invoke() {
        Text(
            if (target.todo.isRecurring == true || target.todo.isRecurringInstance == true) "这会删除整条重复待办及后续安排，无法撤销。" else "这会删除该待办及其子任务，无法撤销。",
        )
    }
}
