/*
 * Sets the row offset straight to its open or closed position, with no callbacks.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ImprintSwipeRowSnapTo(
    private val isOpen: Boolean,
    private val revealPx: Float,
    private val dragOffset: MutableState<Float>,
) : Function0<Unit> {
    override fun invoke() {
        dragOffset.value = if (isOpen) -revealPx else 0f
    }
}
