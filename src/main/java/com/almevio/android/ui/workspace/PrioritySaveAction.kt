/*
 * Wraps a fixed priority and important flag into a no-argument callable that saves both in one
 * onSave request.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.UpdateTodoRequest

internal class PrioritySaveAction(
    private val onSave: (UpdateTodoRequest, Set<String>) -> Unit,
    private val priority: Int,
    private val important: Boolean
) : () -> Unit {
    override fun invoke() {
        // The set is passed empty, while ClearScheduleAction names fields in its set.
        onSave(
            UpdateTodoRequest(priority = priority, important = important),
            emptySet(),
        )
    }
}
