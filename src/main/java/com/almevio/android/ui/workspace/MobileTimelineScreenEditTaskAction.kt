/*
 * Opens the task editor for the task that a plan block points to, pairing that task with the
 * selected date, then closes the block's action menu.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class MobileTimelineScreenEditTaskAction(
    private val tasks: State<MobileTasksState>,
    private val block: MobilePlanBlock,
    private val date: MutableState<String>,
    private val editingTask: MutableState<MobileTaskRow?>,
    private val planAction: MutableState<MobilePlanBlock?>
) : () -> Unit {
    override fun invoke() {
        // Only opens the editor when the block's task is still present
        tasks.value.all
            .firstOrNull { it.id == block.todoId }
            ?.let { editingTask.value = MobileTaskRow(it, date.value) }
        // This is cleared even when no task matches, so the menu still closes without opening an
        // editor.
        planAction.value = null
    }
}
