/*
 * Suspending task that deletes the current week through the engine and then replaces journalState
 * with a new Journal holding only that weekStart.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class DeleteWeekTask(
    private val engine: MobileWeeklyEngine,
    private val weekState: MutableState<String>,
    private val journalState: MutableState<MobileWeeklyRules.Journal>
) : suspend () -> Unit {
    override suspend fun invoke() {
        engine.delete(readWeek(weekState))
        // This runs only if the delete call returned, so a throwing delete leaves the shown
        // journal unchanged.
        writeJournal(
            journalState = journalState,
            journal = MobileWeeklyRules.Journal(weekStart = readWeek(weekState))
        )
    }
}
