/*
 * Click handler that enters edit mode.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class BeginEditAction(
    private val editErrorState: MutableState<String?>,
    private val editingState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Clearing the old edit error first keeps a past save failure from showing in the newly
        // opened editor.
        writeEditError(editErrorState, null)
        writeEditing(editingState, true)
    }
}
