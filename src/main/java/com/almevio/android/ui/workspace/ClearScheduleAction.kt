/*
 * Asks onSave to clear a task's schedule by sending clearSchedule together with three schedule
 * field names in the set.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.UpdateTodoRequest

internal class ClearScheduleAction(
    private val onSave: (UpdateTodoRequest, Set<String>) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSave(
            UpdateTodoRequest(clearSchedule = true),
            setOf("plannedStartTime", "plannedEndTime", "scheduledTime"),
        )
    }
}
