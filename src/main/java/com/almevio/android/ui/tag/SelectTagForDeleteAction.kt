/*
 * Opens the delete confirmation for one tag. It stores the whole TagInfo as the selected tag, then
 * sets the flag that shows the dialog.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.TagInfo

internal class OpenDeleteConfirmAction(
    private val tagInfo: TagInfo,
    private val selectedTag: MutableState<TagInfo?>,
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedTag.value = tagInfo
        showDeleteConfirm.value = true
    }
}
