/*
 * Long-press callback that shows a row's action menu by setting a shared Boolean state to true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

/** 有记录时打开操作菜单。 */
internal class MobileHourGridLongPress(
    private val row: MobileTimelineItem,
    private val state: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Rows without a record leave the menu closed.
        if (row.record != null) {
            state.value = true
        }
    }
}
