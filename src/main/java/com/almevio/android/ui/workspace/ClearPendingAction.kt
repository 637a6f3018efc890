/*
 * Dismisses a pending optimization by clearing the chosen action and its preview together, so
 * neither is left without the other.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ClearPendingAction(
    private val pendingAction: MutableState<TagCoachAction?>,
    private val pendingPreview: MutableState<MobileTagChronicleRules.MergePreview?>,
) : () -> Unit {
    override fun invoke() {
        pendingAction.value = null
        pendingPreview.value = null
    }
}
