/*
 * Snaps a shared horizontal offset to one of two resting values, -maxOffset or 0, depending on how
 * far it has moved.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

internal class MobileTodoCardSnapOpen(
    private val pointerScope: PointerInputScope,
    private val maxOffset: Float,
    private val offset: MutableFloatState
) : (() -> Unit) {
    override fun invoke() {
        // Snap fully open once dragged past 40dp, otherwise snap back closed.
        offset.floatValue = if (offset.floatValue < -with(pointerScope) { 40.dp.toPx() }) {
            -maxOffset
        } else {
            0f
        }
    }
}
