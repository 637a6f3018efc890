/*
 * Click handler that sets the shared block-action state to null, closing the block action.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobilePlanDismissAction(
    private val action: MutableState<MobilePlanBlock?>,
) : Function0<Unit> {
    override fun invoke() {
        action.value = null
    }
}
