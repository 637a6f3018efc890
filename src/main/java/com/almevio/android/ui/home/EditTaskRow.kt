/*
 * Callback that starts editing a task by storing its captured row as the shared editing-task
 * state.
 */
package com.almevio.android.ui.home

import com.almevio.android.ui.workspace.MobileTaskRow

internal class EditTaskRow(
    private val row: MobileTaskRow,
    private val editingTask: androidx.compose.runtime.MutableState<MobileTaskRow?>,
) : () -> Unit {
    override fun invoke() {
        editingTask.value = row
    }
}
