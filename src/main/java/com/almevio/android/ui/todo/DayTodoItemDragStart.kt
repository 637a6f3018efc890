/*
 * Drag-start handler that passes along the item's stored root position, read from state when the
 * drag begins.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class DayTodoItemDragStart(
    private val onDragStart: (Offset) -> Unit,
    private val itemRootPos: MutableState<Offset>
) : (Offset) -> Unit {
    // 忽略指针位置，上报条目在根坐标中的位置
    override fun invoke(position: Offset) {
        onDragStart(itemRootPos.value)
    }
}
