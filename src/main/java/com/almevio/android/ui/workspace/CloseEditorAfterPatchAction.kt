/*
 * Sets the editing flag to false; PatchEditorCallback passes it as the completion callback for an
 * update.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class CloseEditorAfterPatchAction(
    private val editingState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { editingState.value = false }
}
