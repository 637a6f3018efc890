/*
 * Confirms a deletion in a fixed order: hide the confirmation, run the delete callback, then
 * dismiss the enclosing view.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class DeleteThemeAction(
    private val onDelete: () -> Unit,
    private val onDismiss: () -> Unit,
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke(): Unit {
        showDeleteConfirm.value = false
        onDelete()
        onDismiss()
    }
}
