/*
 * Wraps refreshMobileTimeline as a no-argument callback, binding the view model, open-record
 * store, date state and week reload state given at construction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class MobileTimelineRefreshAction(private val model: MobileWorkspaceViewModel, private val openRecord: MobileOpenRecordStore, private val date: MutableState<String>, private val weekReload: MutableIntState) : () -> Unit {
    override fun invoke() {
        refresh(model, openRecord, date, weekReload)
    }
}
