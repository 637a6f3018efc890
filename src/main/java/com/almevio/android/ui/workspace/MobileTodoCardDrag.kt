/*
 * Adds each horizontal drag delta to a shared offset, keeping the result between -maxOffset and 0.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class MobileTodoCardDrag(
    private val busy: Boolean,
    private val maxOffset: Float,
    private val offset: MutableFloatState
) : ((PointerInputChange, Float) -> Unit) {
    override fun invoke(change: PointerInputChange, delta: Float) {
        // While busy, the event is left unconsumed and the offset stays unchanged.
        if (busy) return
        change.consume()
        // Example: offset -30, delta -50, maxOffset 60 gives -80, clamped to -60.
        offset.floatValue = (offset.floatValue + delta).coerceIn(-maxOffset, 0f)
    }
}
