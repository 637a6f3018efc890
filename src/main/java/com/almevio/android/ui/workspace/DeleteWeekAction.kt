/*
 * Click handler for a confirmed delete: it closes the confirmation, then runs DeleteWeekTask
 * through journalDialogAct with the same scope, saving, error and history states the save and
 * publish actions use.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class DeleteWeekAction(
    private val confirmDeleteState: MutableState<Boolean>,
    private val engine: MobileWeeklyEngine,
    private val weekState: MutableState<String>,
    private val journalState: MutableState<MobileWeeklyRules.Journal>,
    private val scope: CoroutineScope,
    private val savingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val historyState: MutableState<List<MobileWeeklyRules.Entry>>
) : () -> Unit {
    override fun invoke() {
        // The confirmation is dismissed before the task is launched, so it closes whatever the
        // delete's outcome.
        writeConfirmDelete(confirmDeleteState, false)
        journalDialogAct(
            scope,
            savingState,
            errorState,
            engine,
            historyState,
            DeleteWeekTask(engine, weekState, journalState)
        )
    }
}
