/*
 * Receives the outcome of a merge preview for one source and target pair and writes it into shared
 * UI state. Each call runs exactly one branch, chosen by whether a preview arrived.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MergePreviewCallback(
    private val target: String,
    private val source: String,
    private val mergeTarget: MutableState<String?>,
    private val mergePreview: MutableState<MobileTagChronicleRules.MergePreview?>,
    private val mergeSource: MutableState<String?>,
    private val mergeNotice: MutableState<String?>,
) : (MobileTagChronicleRules.MergePreview?, String?) -> Unit {
    override fun invoke(preview: MobileTagChronicleRules.MergePreview?, err: String?) {
        if (preview != null) {
            mergeTarget.value = target
            mergePreview.value = preview
            mergeSource.value = source
        } else {
            mergeTarget.value = null
            mergeNotice.value = err ?: "预估失败，请稍后重试"
        }
    }
}
