/*
 * Save click handler; the path is fixed at construction, while the color is read from state at
 * click time.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

/**
 * 保存按钮点击逻辑：以新的完整路径和选中颜色调用 onSave。
 */
private class SaveClickAction(
    private val onSave: (String, String?) -> Unit,
    private val newFullPath: String,
    private val selectedColor: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        onSave(newFullPath, selectedColor.value)
    }
}
