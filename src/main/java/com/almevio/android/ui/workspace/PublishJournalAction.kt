/*
 * Click handler that publishes one journal by the same journalDialogAct path as the draft and
 * delete actions.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class PublishJournalAction(
    val engine: MobileWeeklyEngine,
    val journal: MobileWeeklyRules.Journal,
    val journalState: MutableState<MobileWeeklyRules.Journal?>,
    val scope: CoroutineScope,
    val savingState: MutableState<Boolean>,
    val errorState: MutableState<String?>,
    val historyState: MutableState<List<MobileWeeklyRules.Entry>>
) : () -> Unit {
    override fun invoke() {
        // Unlike the draft save, the journal to publish is fixed when this action is built; the
        // task writes the engine's result back into journalState.
        journalDialogAct(
            scope,
            savingState,
            errorState,
            engine,
            historyState,
            PublishJournalTask(engine, journal, journalState)
        )
    }
}
