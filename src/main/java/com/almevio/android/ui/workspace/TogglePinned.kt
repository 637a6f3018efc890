/*
 * Flips the pin flag of the selected task by sending an update request through the view model.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.UpdateTodoRequest

internal class TogglePinned(
    private val row: MobileTaskRow?,
    private val model: MobileWorkspaceViewModel
) : () -> Unit {
    override fun invoke() {
        // A true flag becomes false, and false or null becomes true; a null row sends nothing.
        row?.let { current ->
            model.update(
                current,
                UpdateTodoRequest(
                    isPinned = current.todo.isPinned != true
                )
            )
        }
    }
}
