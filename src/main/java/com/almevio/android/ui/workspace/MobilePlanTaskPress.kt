/*
 * Starts dragging a task when it is pressed: it selects the task in the store, records the pointer
 * position and raises the shared drag flag that the move, end and cancel handlers read.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

import com.almevio.android.data.model.Todo

private class MobilePlanTaskPress(
    private val store: MobilePlanStore,
    private val task: Todo,
    private val bounds: MutableState<Rect>,
    private val pointer: MutableState<Offset>,
    private val activeDrag: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Presses before the store is ready start no drag.
        if (!store.state.value.ready) {
            return
        }
        store.select(checkNotNull(task.id))
        // The offset is relative to the task, so adding its top-left, e.g. (100,400)+(10,5), gives
        // (110,405).
        pointer.value = bounds.value.topLeft + offset
        activeDrag.value = true
    }
}
