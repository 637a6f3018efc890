/*
 * Suspending task that publishes a journal through the engine and stores the journal the engine
 * returns in journalState.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class PublishJournalTask(
    val engine: MobileWeeklyEngine,
    val journal: MobileWeeklyRules.Journal,
    val journalState: MutableState<MobileWeeklyRules.Journal?>
) : suspend () -> Unit {
    override suspend fun invoke() {
        writeJournal(journalState, engine.publish(journal))
    }
}
