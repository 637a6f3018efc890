/*
 * Starts a tag merge: invoke reads the current source from mergeSource, pairs it with the target
 * and preview fixed at construction, and asks the model to merge. It passes a reset that clears
 * all three merge states once the model calls it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileTagLibraryScreenMerge(
    private val model: MobileLibraryViewModel,
    private val pendingTarget: String,
    private val pendingPreview: MobileTagChronicleRules.MergePreview?,
    private val mergeSource: MutableState<String?>,
    private val mergePreview: MutableState<MobileTagChronicleRules.MergePreview?>,
    private val mergeTarget: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        // mergeSource must hold a value before invoke runs, because a null here throws
        // NullPointerException.
        val source = mergeSource.value!!
        model.merge(source = source, target = pendingTarget, preview = pendingPreview, onDone = MobileTagLibraryScreenMergeReset(mergePreview = mergePreview, mergeSource = mergeSource, mergeTarget = mergeTarget))
    }
}
