/*
 * Click handler that stores its fixed index as the active tab in shared state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState

private class SelectTabAction(
    private val idx: Int,
    private val activeTab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        activeTab.intValue = idx
    }
}
