/*
 * Sets the shared editing flag to false, closing the editor from a no-argument callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class CloseEditorAction(
    private val editingState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { editingState.value = false }
}
