/*
 * Callback that opens a block's task detail and always clears the action selection.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class OpenDetailAction(private val state: MobilePlanState, private val block: MobilePlanBlock, private val detailState: MutableState<MobileTaskRow?>, private val actionState: MutableState<MobilePlanBlock?>) : () -> Unit {
    override fun invoke() {
        state.tasks.firstOrNull { it.id == block.todoId }?.let { todo ->
            detailState.value = MobileTaskRow(todo = todo, day = state.day)
        }
        actionState.value = null
    }
}
