/*
 * Closes the delete confirmation and resets selectedTag to null, so no tag stays selected after
 * the dialog is dismissed.
 */
package com.almevio.android.ui.tag

/** 关闭删除确认对话框并清除选中的标签. */
internal class DeleteConfirmDismissAction(
    private val showDeleteConfirm: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedTag: androidx.compose.runtime.MutableState<com.almevio.android.data.model.TagInfo?>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
        selectedTag.value = null
    }
}
