/*
 * Click handler that marks the named tag as being renamed, opens the name editor and closes the
 * action menu.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class RenameAction(
    private val name: String,
    private val renaming: MutableState<String?>,
    private val nameEditor: MutableState<Boolean>,
    private val action: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        renaming.value = name
        nameEditor.value = true
        action.value = null
    }
}
