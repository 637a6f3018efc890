/*
 * A no-argument action that reloads the workspace's records for the current day, passing true as
 * its flag.
 */
package com.almevio.android.ui.home

import android.content.Context
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.workspace.MobileRecordStatistics
import com.almevio.android.ui.workspace.MobileWorkspaceViewModel
import com.almevio.android.utils.TokenManager

@Suppress("UNUSED_PARAMETER")
private class RefreshRecordsAction(
    private val workspace: MobileWorkspaceViewModel,
    private val context: Context,
)
 : Function0<Unit> {
    override fun invoke() {
        // The day comes from the current clock in the user's zone. That zone is read through a new
        // TokenManager built from the context on every call.
        workspace.refreshRecords(MobileOverview.day(System.currentTimeMillis(), MobileRecordStatistics.zone(TokenManager(context).`user`)), true)
    }
}
