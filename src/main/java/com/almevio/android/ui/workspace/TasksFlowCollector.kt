/*
 * Ignoring the emitted value, silently reloads the current task view on each emission.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.FlowCollector

private class TasksFlowCollector(
    private val model: MobileWorkspaceViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Skipped before the first load or while anything is busy.
        if (model._tasks.value.loaded && model._tasks.value.busy.isEmpty()) model.refreshTasks(model.upcoming, model.taskDay, silent = true)
    }
}
