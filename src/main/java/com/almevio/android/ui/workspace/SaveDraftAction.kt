/*
 * Click handler that saves the current week as a draft through journalDialogAct.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SaveDraftAction(
    val engine: MobileWeeklyEngine,
    val weekState: MutableState<String>,
    val journalState: MutableState<MobileWeeklyRules.Journal>,
    val scope: CoroutineScope,
    val savingState: MutableState<Boolean>,
    val errorState: MutableState<String?>,
    val historyState: MutableState<List<MobileWeeklyRules.Entry>>
) : () -> Unit {
    override fun invoke() {
        // journalDialogAct gets the scope plus the saving, error and history states, and a task
        // made by saveDraftTask that holds the engine, week state and journal state themselves,
        // not their values.
        journalDialogAct(
            scope,
            savingState,
            errorState,
            engine,
            historyState,
            saveDraftTask(engine, weekState, journalState)
        )
    }
}
