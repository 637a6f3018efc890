/*
 * Callback that builds a new id order for the pinnable tasks in plans and hands it to the
 * workspace reorder call.
 */
package com.almevio.android.ui.home

import com.almevio.android.ui.workspace.MobileTaskRow
import com.almevio.android.ui.workspace.MobileWorkspaceRules
import com.almevio.android.ui.workspace.MobileWorkspaceViewModel

/**
 * 把当前任务排到可置顶任务的最前面，其余保持原顺序。
 */
internal class ReorderPinned(
    private val plans: List<MobileTaskRow>,
    private val workspace: MobileWorkspaceViewModel,
    private val row: MobileTaskRow,
) : () -> Unit {
    override fun invoke() {
        val pinned = plans.map { it.todo }.filter { MobileWorkspaceRules.canPin(it) }
        val ids = pinned.mapNotNull { it.id }
        val movedId = row.todo.id
        // The moved id goes first and is removed from the rest, so ids [3, 7, 9] with moved id 7
        // give [7, 3, 9]. A null moved id leaves the order unchanged.
        workspace.reorder(pinned, listOfNotNull(movedId) + ids.filter { it != movedId })
    }
}
