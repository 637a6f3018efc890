/*
 * Runs when a long-press drag on a block begins: the block is opened for editing and the drag
 * state is reset.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// 拖动开始：编辑该块，清零累计位移并进入拖动态。
internal class DragStartHandler(
    private val store: MobilePlanStore,
    private val block: MobilePlanBlock,
    private val total: MutableFloatState,
    private val activeDrag: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(boxedOffset: Offset) {
        store.editBlock(block)
        // Zeroing total measures the offset from this press rather than carrying it over from an
        // earlier drag.
        total.floatValue = 0f
        activeDrag.value = true
    }
}
