/*
 * Pointer-drag handler that consumes each move event, then forwards only the drag delta to its
 * callback.
 */
package com.almevio.android.ui.todo

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class DayTodoItemDragMove(
    private val onDragMove: (Offset) -> Unit
) : (PointerInputChange, Offset) -> Unit {
    /** 手指移动 → 消费事件并把位移交给 onDragMove */
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Marks the change consumed before the delta is reported.
        change.consume()
        onDragMove(dragAmount)
    }
}
