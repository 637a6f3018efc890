/*
 * Moves the row offset by each horizontal drag step and keeps it within the reveal range.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.ranges.coerceIn

internal class ImprintSwipeRowDrag(
    private val revealPx: Float,
    private val dragOffset: MutableState<Float>,
) : Function2<PointerInputChange, Float, Unit> {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // With revealPx 200, an offset of -190 plus a step of -30 is clamped to -200. A rightward
        // drag from 0 stays at 0.
        dragOffset.value = (dragOffset.value + dragAmount).coerceIn(-revealPx, 0f)
    }
}
