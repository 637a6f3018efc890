/*
 * Dismiss handler that hides the name editor by setting nameEditor to false, leaving renaming
 * unchanged.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class NameEditorDismissAction(
    private val nameEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        nameEditor.value = false
    }
}
