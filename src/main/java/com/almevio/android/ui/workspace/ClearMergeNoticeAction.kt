/*
 * A callback that dismisses the merge notice by writing null into its shared state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearMergeNoticeAction(
    private val mergeNotice: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        mergeNotice.value = null
    }
}
