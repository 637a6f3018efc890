/*
 * Restores the pending tag through the view model, then hides the confirmation and clears the
 * name.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

import com.almevio.android.viewmodel.TagManagementViewModel

internal class RestoreConfirmAction(
    private val viewModel: TagManagementViewModel,
    private val tagToRestore: MutableState<String?>,
    private val showRestoreConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With no pending name it returns early and leaves the dialog open.
        val name = tagToRestore.value ?: return
        viewModel.restoreTag(name)
        showRestoreConfirm.value = false
        tagToRestore.value = null
    }
}
