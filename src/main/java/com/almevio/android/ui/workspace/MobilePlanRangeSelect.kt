/*
 * Picks a time range by dragging over the grid from a fixed anchor minute. Each event snaps the
 * pointer to a 15-minute slot, sends the store a range covering both the anchor and that slot,
 * then scrolls near the edges.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

private class MobilePlanRangeSelect(
    private val minutePx: Float,
    private val store: MobilePlanStore,
    private val anchor: Int,
    private val gridBounds: MutableState<Rect>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val viewport: MutableState<Rect>,
    private val scroll: androidx.compose.foundation.ScrollState,
) : (androidx.compose.ui.input.pointer.PointerInputChange) -> Unit {
    override fun invoke(change: androidx.compose.ui.input.pointer.PointerInputChange) {
        change.consume()
        // 15-minute slot under the pointer, kept within the day
        val minute = ((change.position.y / minutePx).toInt() / 15 * 15).coerceIn(0, 1425)
        // The order does not matter: anchor 600 and minute 540 give 540 to 615.
        store.chooseRange(
            MobilePlanRange(
                minOf(anchor, minute),
                minOf(1440, maxOf(anchor, minute) + 15),
            ),
        )
        // The position is relative to the grid, so adding the grid's top-left moves it into the
        // space that edgeScroll gets from the drag handler too.
        edgeScroll(
            scope,
            viewport,
            scroll,
            gridBounds.value.topLeft + change.position,
        )
    }
}
