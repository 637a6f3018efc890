/*
 * Hides the task-creation view when it finishes, then refreshes the screen data. It uses the same
 * clear-then-refresh order as the record editor's close action.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class MobileTimelineScreenCreateTaskDoneAction(
    private val creatingTask: MutableState<Boolean>,
    private val model: MobileWorkspaceViewModel,
    private val openRecord: MobileOpenRecordStore,
    private val date: MutableState<String>,
    private val weekReload: MutableIntState
) : () -> Unit {
    override fun invoke() {
        creatingTask.value = false
        refresh(model, openRecord, date, weekReload)
    }
}
