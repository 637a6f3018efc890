/*
 * Runs for each move during a block drag. It adds up the vertical movement and shifts the block's
 * range by the matching number of minutes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

// 长按后才会进入这里：累计纵向位移，并按分钟移动块的时间范围。
internal class BlockDragHandler(
    private val store: MobilePlanStore,
    private val block: MobilePlanBlock,
    private val total: MutableFloatState,
    private val activeDrag: MutableState<Boolean>,
    private val minutePx: Float,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(boxedChange: PointerInputChange, boxedDragAmount: Offset) {
        val change = boxedChange
        val dragAmount = boxedDragAmount
        // Moves are applied only while DragStartHandler has set the flag and neither end nor
        // cancel has cleared it.
        if (activeDrag.value) {
            change.consume()
            total.floatValue = total.floatValue + dragAmount.y
            // The shift is applied to the block's original range, not its current one. For
            // example, a total of 45 px with minutePx = 1.5 passes 30 minutes.
            store.editRange(MobilePlanRules.dragged(block.range, total.floatValue / minutePx))
        }
    }
}
