/*
 * A no-argument action that asks the workspace view model to reload its tasks, passing false as
 * its only flag.
 */
package com.almevio.android.ui.home

import com.almevio.android.ui.workspace.MobileWorkspaceViewModel

@Suppress("UNUSED_PARAMETER")
private class RefreshTasksAction(
    private val workspace: MobileWorkspaceViewModel,
)
 : Function0<Unit> {
    override fun invoke() {
        workspace.refreshTasks(false)
    }
}
