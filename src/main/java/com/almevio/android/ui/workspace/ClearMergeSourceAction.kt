/*
 * A callback that clears the chosen merge source by setting its shared state to null.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearMergeSourceAction(
    private val mergeSource: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        mergeSource.value = null
    }
}
