/*
 * Starts a block drag only after a long press. Four handlers share the accumulated offset total
 * and the activeDrag flag.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// 长按日程块才进入拖动态，普通滚动和点击不会拖动它。
internal suspend fun PointerInputScope.detectBlockDrag(
    store: MobilePlanStore,
    block: MobilePlanBlock,
    total: MutableFloatState,
    activeDrag: MutableState<Boolean>,
    minutePx: Float,
) {
    // The handlers go in the order start, end, cancel, then per-move drag.
    detectDragGesturesAfterLongPress(
        DragStartHandler(store, block, total, activeDrag),
        DragEndHandler(activeDrag),
        DragCancelHandler(activeDrag),
        BlockDragHandler(store, block, total, activeDrag, minutePx),
    )
}
