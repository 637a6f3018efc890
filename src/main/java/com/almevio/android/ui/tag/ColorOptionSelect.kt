/*
 * Click handler that toggles one color option by writing into a color state shared with its
 * caller.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

/**
 * 选择颜色选项的点击回调：若已选中则清除，否则设为选项色值。
 */
private class ColorOptionSelect(
    private val isSelected: Boolean,
    private val opt: TagColorOption,
    private val selectedColor: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // isSelected is fixed at construction, so a click never rereads the current state.
        selectedColor.value = if (isSelected) null else opt.hex
    }
}
