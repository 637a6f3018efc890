/*
 * Offers one refresh entry point for the home screen, driving the workspace model and the
 * open-record store together.
 */
package com.almevio.android.ui.home

import android.content.Context
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.workspace.MobileOpenRecordStore
import com.almevio.android.ui.workspace.MobileRecordStatistics
import com.almevio.android.ui.workspace.MobileWorkspaceViewModel
import com.almevio.android.utils.TokenManager

// Reloads the task list, today's records in the user's time zone, and the open-record store.
internal fun refreshMobile(model: MobileWorkspaceViewModel, context: Context, store: MobileOpenRecordStore) {
    model.refreshTasks(false)
    // The day is computed from the current clock at call time, so a refresh after midnight moves
    // to the new day; the zone comes from the user stored by TokenManager.
    model.refreshRecords(
        MobileOverview.day(System.currentTimeMillis(), MobileRecordStatistics.zone(TokenManager(context).getUser())),
        true
    )
    store.refresh()
}
