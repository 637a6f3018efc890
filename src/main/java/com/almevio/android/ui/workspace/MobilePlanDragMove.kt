/*
 * Moves a pressed task over the day grid while the drag flag is up. Each move event adds its delta
 * to the shared pointer set by the press handler, scrolls when the pointer is near the viewport
 * edges, and proposes a new range to the store that starts at the snapped pointer minute and keeps
 * the task's length.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

import com.almevio.android.data.model.Todo

private class MobilePlanDragMove(
    private val store: MobilePlanStore,
    private val task: Todo,
    private val activeDrag: MutableState<Boolean>,
    private val pointer: MutableState<Offset>,
    private val viewport: MutableState<Rect>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val scroll: androidx.compose.foundation.ScrollState,
    private val minutePx: Float,
    private val gridBounds: MutableState<Rect>,
) : (androidx.compose.ui.input.pointer.PointerInputChange, Offset) -> Unit {
    override fun invoke(
        change: androidx.compose.ui.input.pointer.PointerInputChange,
        offset: Offset,
    ) {
        // Events that come after an end or cancel, or with no press, are ignored.
        if (!activeDrag.value) {
            return
        }
        // Consuming the change keeps other handlers from also acting on it.
        change.consume()
        pointer.value = pointer.value + offset
        // Outside the viewport horizontally, the pointer still moves, but there is no scroll and
        // no new range.
        if (pointer.value.x < viewport.value.left || pointer.value.x > viewport.value.right) {
            return
        }
        edgeScroll(
            scope,
            viewport,
            scroll,
            pointer.value,
        )
        // Snap the pointer minute down to a 15-minute slot
        val slot = (
            pointerMinute(
                minutePx,
                gridBounds,
                pointer.value,
            ) / 15
        ) * 15
        // The end is capped at 1440: slot 1380 with a 120-minute task gives 1380 to 1440.
        store.chooseRange(
            MobilePlanRange(
                slot,
                minOf(1440, slot + MobilePlanRules.duration(task)),
            ),
        )
    }
}
