/*
 * Installs the plan's drag handling: for every gesture in this pointer-input scope it runs a drag
 * block built from the plan store, scroll state, handle size and per-minute pixel scale. The drag
 * block also reports back through the shared preview-bounds and active-drag states.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputScope

// Pointer input handler that runs the drag block for every gesture on the plan.
private class MobilePlanDragGesture(
    private val store: MobilePlanStore,
    private val scroll: ScrollState,
    private val handle: Float,
    private val minutePx: Float,
    private val previewBounds: MutableState<Rect?>,
    private val activeDrag: MutableState<Boolean>,
) : suspend PointerInputScope.() -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // The block is built once per invoke, so one instance serves every gesture that
        // awaitEachGesture loops over.
        scope.awaitEachGesture(MobilePlanDragBlock(store, scroll, handle, minutePx, previewBounds, activeDrag))
    }
}
