/*
 * Turns an indexed patch callback into a view-model update for the row fixed at construction,
 * closing the editor when the update completes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.UpdateTodoRequest

internal class PatchEditorCallback(
    private val model: MobileWorkspaceViewModel,
    private val row: MobileTaskRow,
    private val editingState: MutableState<Boolean>
) : (Int, UpdateTodoRequest) -> Unit {
    override fun invoke(index: Int, patch: UpdateTodoRequest) {
        // Neither closeEditor nor emptyFields is passed here, so update uses its own defaults for
        // both.
        model.update(row, patch, onDone = CloseEditorAfterPatchAction(editingState))
    }
}
