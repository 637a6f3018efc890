/*
 * Callback that sets deleting to null when invoked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class DeleteResetAction(
    private val deleting: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        deleting.value = null
    }
}
