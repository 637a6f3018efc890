/*
 * Starts an open record from a plan block on the current date, then clears the plan action.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class MobileTimelineBeginRecord(private val openRecord: MobileOpenRecordStore, private val block: MobilePlanBlock, private val date: MutableState<String>, private val model: MobileWorkspaceViewModel, private val weekReload: MutableIntState, private val planAction: MutableState<MobilePlanBlock?>) : () -> Unit {
    override fun invoke() {
        // The refresh callback holds the date state rather than its value, so when it runs it
        // refreshes whichever day is current then, not necessarily the day the record began on.
        openRecord.begin(block.title, block.todoId, date.value, MobileTimelineRefreshAfterBegin(model, openRecord, date, weekReload))
        planAction.value = null
    }
}
