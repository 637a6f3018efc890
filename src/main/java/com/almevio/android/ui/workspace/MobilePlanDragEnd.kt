/*
 * Clears the shared drag flag when a drag finishes, so later move events do nothing.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobilePlanDragEnd(
    private val activeDrag: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        activeDrag.value = false
    }
}
