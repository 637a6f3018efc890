/*
 * Click handler that hands the block to the store for editing and then clears the block-action
 * state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobilePlanEditBlockAction(
    private val store: MobilePlanStore,
    private val b: MobilePlanBlock,
    private val action: MutableState<MobilePlanBlock?>,
) : Function0<Unit> {
    override fun invoke() {
        store.editBlock(b)
        action.value = null
    }
}
