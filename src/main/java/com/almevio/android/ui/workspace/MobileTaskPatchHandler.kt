/*
 * Adapts a patch callback that takes a request and a set of names into a view-model update for one
 * row. The update closes the editor and clears the selected field when it finishes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.UpdateTodoRequest

internal class MobileTaskPatchHandler(
    private val model: MobileWorkspaceViewModel,
    private val row: MobileTaskRow,
    private val fieldState: MutableState<MobileTaskField?>
) : (UpdateTodoRequest, Set<String>) -> Unit {
    override fun invoke(patch: UpdateTodoRequest, nulls: Set<String>) {
        val clear = ClearFieldAction(fieldState)
        // The names in nulls are sent as emptyFields. The field state is reset only through the
        // onDone callback.
        model.update(row, patch, closeEditor = true, emptyFields = nulls, onDone = clear)
    }
}
