/*
 * Clears the shared drag flag when a drag is canceled, stopping move handling as a normal end
 * does.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobilePlanDragCancel(
    private val activeDrag: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        activeDrag.value = false
    }
}
