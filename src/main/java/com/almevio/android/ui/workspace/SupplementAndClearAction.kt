/*
 * Callback that hands a plan block to the supplement state and clears the action state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class SupplementAndClearAction(private val block: MobilePlanBlock, private val supplementState: MutableState<MobilePlanBlock?>, private val actionState: MutableState<MobilePlanBlock?>) : () -> Unit {
    override fun invoke() {
        supplementState.value = block
        actionState.value = null
    }
}
