/*
 * Callback that asks the workspace view model to toggle the task row captured when the callback
 * was built.
 */
package com.almevio.android.ui.home

import com.almevio.android.ui.workspace.MobileTaskRow
import com.almevio.android.ui.workspace.MobileWorkspaceViewModel

internal class ToggleTaskRow(
    private val workspace: MobileWorkspaceViewModel,
    private val row: MobileTaskRow,
) : () -> Unit {
    override fun invoke() {
        workspace.toggle(row)
    }
}
