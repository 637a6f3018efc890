/*
 * Decides whether a released swipe row ends fully open or fully closed, and sets the offset before
 * calling back.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// On release the row snaps open once dragged past 40% of the reveal width, otherwise closes.
internal class ImprintSwipeRowRelease(
    private val revealPx: Float,
    private val onOpen: () -> Unit,
    private val onClose: () -> Unit,
    private val dragOffset: MutableState<Float>,
) : Function0<Unit> {
    override fun invoke() {
        // Offsets are negative when dragged left. With revealPx 200 the threshold is -80, so -100
        // opens and -50 closes.
        if (dragOffset.value < -revealPx * 0.4f) {
            dragOffset.value = -revealPx
            onOpen()
        } else {
            dragOffset.value = 0f
            onClose()
        }
    }
}
