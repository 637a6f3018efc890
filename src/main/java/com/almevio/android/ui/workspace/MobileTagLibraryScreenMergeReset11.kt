/*
 * Resets the merge selection by nulling the preview, source and target states in one call, leaving
 * no stale merge choice.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileTagLibraryScreenMergeReset11(
    private val mergePreview: MutableState<MobileTagChronicleRules.MergePreview?>,
    private val mergeSource: MutableState<String?>,
    private val mergeTarget: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        mergePreview.value = null
        mergeSource.value = null
        mergeTarget.value = null
    }
}
