/*
 * Closes the edit dialog and resets selectedTag to null, so no tag stays selected after the dialog
 * is dismissed.
 */
package com.almevio.android.ui.tag

/** 关闭编辑对话框并清除选中的标签. */
internal class EditDialogDismissAction(
    private val showEditDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedTag: androidx.compose.runtime.MutableState<com.almevio.android.data.model.TagInfo?>,
) : () -> Unit {
    override fun invoke() {
        showEditDialog.value = false
        selectedTag.value = null
    }
}
