/*
 * Archives the pending tag name through the view model, then closes the confirmation and clears
 * that name.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

import com.almevio.android.viewmodel.TagManagementViewModel

internal class ArchiveConfirmAction(
    private val viewModel: TagManagementViewModel,
    private val tagToArchive: MutableState<String?>,
    private val showArchivedSection: MutableState<Boolean>,
    private val showArchiveConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // If no name is pending, nothing happens and the confirmation stays open.
        val name = tagToArchive.value ?: return
        // Hands the view model a callback that sets the archived-section flag to true.
        viewModel.archiveTag(name, ShowArchivedSectionAction(showArchivedSection))
        showArchiveConfirm.value = false
        tagToArchive.value = null
    }
}
