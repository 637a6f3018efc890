/*
 * Clears a pending merge by setting the preview, source and target states to null together, so no
 * partial merge selection is left behind.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileTagLibraryScreenMergeReset(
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
