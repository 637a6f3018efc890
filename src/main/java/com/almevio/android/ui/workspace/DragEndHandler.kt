/*
 * Clears activeDrag when a block drag gesture ends normally.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// 手势结束时结束拖动态。
internal class DragEndHandler(
    private val activeDrag: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        activeDrag.value = false
    }
}
