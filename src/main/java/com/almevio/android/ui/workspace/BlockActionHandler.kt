/*
 * Records the tapped block in the shared action state so other code can act on it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// 点击日程块时记下要操作的块。
internal class BlockActionHandler(
    private val block: MobilePlanBlock,
    private val action: MutableState<MobilePlanBlock>,
) : () -> Unit {
    override fun invoke() {
        action.value = block
    }
}
