/*
 * Turns taps on a zoomable view into zoom toggles and dismissal, sharing the scale and offset
 * states with the transform handler.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapGestureHandler(
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>,
    private val onDismiss: () -> Unit
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerInputScope: PointerInputScope) {
        pointerInputScope.detectTapGestures(
            onDoubleTap = {
                if (scale.floatValue > 1.1f) {
                    // A double tap above 1.1 zooms all the way out and recentres the content.
                    scale.floatValue = 1f
                    offset.value = Offset.Zero
                } else {
                    // Otherwise the scale jumps to 2.5 and the current offset is kept, so 1.05
                    // goes to 2.5 and 3 goes back to 1.
                    scale.floatValue = 2.5f
                }
            },
            onTap = {
                if (scale.floatValue <= 1.05f) {
                    onDismiss()
                }
            },
        )
    }
}
