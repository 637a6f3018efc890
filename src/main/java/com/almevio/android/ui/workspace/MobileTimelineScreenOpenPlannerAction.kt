/*
 * Opens the planner for the current date with the block's task id and key, then closes the block's
 * action menu.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileTimelineScreenOpenPlannerAction(
    private val block: MobilePlanBlock,
    private val date: MutableState<String>,
    private val planAction: MutableState<MobilePlanBlock?>
) : () -> Unit {
    override fun invoke() {
        MobilePlanner.open(date.value, block.todoId, block.key)
        planAction.value = null
    }
}
