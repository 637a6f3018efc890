/*
 * Starts a merge preview from source into target. It first resets the source and notice and marks
 * the target as pending, then asks the model for a preview whose result is handled by
 * MergePreviewCallback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MergeStartAction(
    private val target: String,
    private val model: MobileLibraryViewModel,
    private val source: String,
    private val mergeSource: MutableState<String?>,
    private val mergeTarget: MutableState<String?>,
    private val mergeNotice: MutableState<String?>,
    private val mergePreview: MutableState<MobileTagChronicleRules.MergePreview?>,
) : () -> Unit {
    override fun invoke() {
        // The source stays null here and is set again only by a successful preview callback.
        mergeSource.value = null
        mergeTarget.value = target
        mergeNotice.value = null
        model.previewMerge(
            source,
            target,
            MergePreviewCallback(target, source, mergeTarget, mergePreview, mergeSource, mergeNotice),
        )
    }
}
