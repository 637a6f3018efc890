/*
 * Applies pinch zoom and pan to the shared scale and offset. The scale is kept within 1 to 4, and
 * the offset is kept within the margin by which the enlarged content overflows the view. The scale
 * check is made once per invocation, so a later zoom change only takes effect when the block is
 * invoked again.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

private class TransformGestureHandler(
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerInputScope: PointerInputScope) {
        // When unzoomed, the block returns at once and consumes no pointer events, which leaves
        // drags free for other gestures.
        if (scale.floatValue > 1.05f) {
            pointerInputScope.detectTransformGestures(
                panZoomLock = false,
                onGesture = { _, pan, zoom, _ ->
                    val next = (scale.floatValue * zoom).coerceIn(1f, 4f)
                    scale.floatValue = next

                    if (next <= 1.05f) {
                        // When the clamped zoom comes back to about 1, the pan is cleared so the
                        // content recentres.
                        offset.value = Offset.Zero
                    } else {
                        // Content scaled by next overflows the view by size times (next minus 1),
                        // half on each side; a 1000 px wide view at 2x gives maxX 500, so x stays
                        // within -500 to 500.
                        val maxX = (pointerInputScope.size.width.toFloat() * (next - 1f)) / 2f
                        val maxY = (pointerInputScope.size.height.toFloat() * (next - 1f)) / 2f
                        // The pan is added and then clamped, so the content's edges never come
                        // inside the view; zooming out tightens the bounds and pulls the offset
                        // back.
                        offset.value = Offset(
                            x = (offset.value.x + pan.x).coerceIn(-maxX, maxX),
                            y = (offset.value.y + pan.y).coerceIn(-maxY, maxY),
                        )
                    }
                },
            )
        }
    }
}
