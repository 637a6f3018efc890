/*
 * Handles touches on the grid. A quick tap places an entry at the pressed minute, and holding past
 * the long-press timeout selects a range that follows the finger. Both paths need store.state to
 * be ready, and when the finger nears the viewport edge the selection scrolls the view.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

// Distance from a viewport edge (px) within which a range selection scrolls, and the scroll per move.
private const val dragEdge = 48f
private const val dragStep = 24f

/** 网格上的手势：短按落笔，长按后拖选时间范围。 */
// 短按在按下的分钟处落笔；长按先选中所在的 15 分钟格，再随拖动扩展。
// 拖动结束后清除拖动状态。
internal suspend fun AwaitPointerEventScope.detectLongPressDrag(
    store: MobilePlanStore,
    minutePx: Float,
    activeDrag: MutableState<Boolean>,
    gridBounds: MutableState<Rect>,
    scope: CoroutineScope,
    viewport: MutableState<Rect>,
    scroll: ScrollState,
) {
    // Only unconsumed downs start a gesture, so a press another handler has already taken is
    // ignored here.
    val down = awaitFirstDown(requireUnconsumed = true)
    val start = down.position
    val moved = Ref.BooleanRef()
    // true：在长按超时前松手；null：按住直到超时，视为长按。
    val completed = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
        do {
            val event = awaitPointerEvent(PointerEventPass.Final)
            val change =
                event.changes.firstOrNull { pointer -> pointer.id == down.id } ?: return@withTimeoutOrNull false
            if (change.isConsumed) {
                moved.element = false
                return@withTimeoutOrNull false
            }
            // Moving past touch slop before the timeout counts as a scroll, and the moved flag
            // makes the code below return.
            if ((change.position - start).getDistance() > viewConfiguration.touchSlop) {
                moved.element = true
                return@withTimeoutOrNull false
            }
            if (!change.pressed) {
                return@withTimeoutOrNull true
            }
        } while (true)
        @Suppress("UNREACHABLE_CODE")
        true
    }
    if (completed == true && store.state.value.ready) {
        // The minute is the pixel offset truncated: with y = 301 px and minutePx = 2 it is 150.
        store.place((start.y / minutePx).toInt())
    }
    // Only a timeout with a ready store goes on to selection. Taps, moves past slop, and consumed
    // or lost pointers all stop here.
    if (completed != null || moved.element || !store.state.value.ready) {
        return
    }
    activeDrag.value = true
    // 起点对齐到 15 分钟格，并保证整格落在一天之内。
    val origin = ((start.y / minutePx).toInt() / 15 * 15).coerceIn(0, 1425)
    store.chooseRange(MobilePlanRange(origin, origin + 15))
    drag(down.id) { change ->
        change.consume()
        val point = change.position
        val minute = (point.y / minutePx).toInt()
        // The origin stays fixed, and only the end follows the finger, bounded by
        // MobilePlanRules.clampEnd.
        store.chooseRange(MobilePlanRange(origin, MobilePlanRules.clampEnd(origin, minute)))
        viewport.value.let { area ->
            val cursor = Offset(gridBounds.value.left + point.x, gridBounds.value.top + point.y)
            if (area.width > 0f && area.height > 0f) {
                // The drag callback cannot suspend but scrollBy does, so each move near an edge
                // launches a scroll step in scope.
                scope.launch {
                    if (cursor.x > area.right - dragEdge) scroll.scrollBy(dragStep)
                    else if (cursor.x < area.left + dragEdge) scroll.scrollBy(-dragStep)
                    if (cursor.y > area.bottom - dragEdge) scroll.scrollBy(dragStep)
                    else if (cursor.y < area.top + dragEdge) scroll.scrollBy(-dragStep)
                }
            }
        }
    }
    activeDrag.value = false
}
