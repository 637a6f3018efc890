/*
 * A no-argument callback that resets the held deleting state to null whenever invoked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearDeletingAction(
    private val deleting: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        deleting.value = null
    }
}
