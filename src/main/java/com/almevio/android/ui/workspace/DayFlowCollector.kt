/*
 * Ignoring the emitted value, silently reloads records for the shown day on each emission.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.FlowCollector

private class DayFlowCollector(
    private val model: MobileWorkspaceViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Runs if a load finished or is underway.
        if (model._day.value.loaded || model._day.value.loading) model.refreshRecords(model._day.value.day, model.recordIncludeWeek, silent = true)
    }
}
