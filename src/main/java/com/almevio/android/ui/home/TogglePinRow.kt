/*
 * Callback that sends the workspace an update request for the captured row that holds only the
 * flipped pin flag.
 */
package com.almevio.android.ui.home

import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.ui.workspace.MobileTaskRow
import com.almevio.android.ui.workspace.MobileWorkspaceViewModel

/**
 * 切换任务的置顶状态。
 */
internal class TogglePinRow(
    private val workspace: MobileWorkspaceViewModel,
    private val row: MobileTaskRow,
) : () -> Unit {
    override fun invoke() {
        workspace.update(
            row,
            UpdateTodoRequest(
                isPinned = !(row.todo.isPinned == true)
            )
        )
    }
}
