/*
 * Clears activeDrag when a block drag gesture is cancelled.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// 手势取消时结束拖动态。
internal class DragCancelHandler(
    private val activeDrag: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        activeDrag.value = false
    }
}
