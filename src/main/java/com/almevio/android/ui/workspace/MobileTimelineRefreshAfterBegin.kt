/*
 * Runs refreshMobileTimeline with the bound model, open-record store, date and week reload state.
 * It is internal rather than private so MobileTimelineBeginRecord, in another file, can construct
 * it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class MobileTimelineRefreshAfterBegin(private val model: MobileWorkspaceViewModel, private val openRecord: MobileOpenRecordStore, private val date: MutableState<String>, private val weekReload: MutableIntState) : () -> Unit {
    override fun invoke() {
        refresh(model, openRecord, date, weekReload)
    }
}
