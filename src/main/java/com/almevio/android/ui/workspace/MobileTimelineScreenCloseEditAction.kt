/*
 * Closes the record editor by clearing editing, then calls refresh with the model, open-record
 * store, date and week-reload counter.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class MobileTimelineScreenCloseEditAction(
    private val editing: MutableState<Int?>,
    private val model: MobileWorkspaceViewModel,
    private val openRecord: MobileOpenRecordStore,
    private val date: MutableState<String>,
    private val weekReload: MutableIntState
) : () -> Unit {
    override fun invoke() {
        editing.value = null
        // This runs after the editor is cleared, unlike the cancel action, which skips it.
        refresh(model, openRecord, date, weekReload)
    }
}
