/*
 * Clears the postpone flag, then asks the model to move overdue tasks, passing a
 * SegmentMoveCallback built on the segment state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MoveOverdueAction(
    private val model: MobileWorkspaceViewModel,
    private val postponeState: MutableState<Boolean>,
    private val segmentState: MutableState<MobileTaskSegment>
) : () -> Unit {
    override fun invoke() {
        postponeState.value = false
        model.moveOverdue(SegmentMoveCallback(segmentState))
    }
}
