/*
 * Renders the linked-item button text: the linked title when present, otherwise a prompt; only
 * null falls back, so an empty title shows blank.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class MobileTimerLinkedTitleLabel(private val linkedTitle: String?) {
    @Composable
    operator fun RowScope.invoke() {
        Text(text = linkedTitle ?: "选择关联待办")
    }
}
