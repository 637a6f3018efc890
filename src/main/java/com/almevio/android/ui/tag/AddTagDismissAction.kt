/*
 * Hides the add-tag dialog by setting its shared visibility state to false.
 */
package com.almevio.android.ui.tag

/** 关闭添加标签对话框. */
internal class AddTagDismissAction(
    private val showAddTag: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showAddTag.value = false }
}
