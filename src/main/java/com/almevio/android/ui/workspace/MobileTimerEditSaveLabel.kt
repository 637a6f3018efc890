/*
 * Renders the save button's text inside a row, switching to an in-progress label while busy is
 * true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class MobileTimerEditSaveLabel(private val busy: Boolean) {
    @Composable
    operator fun RowScope.invoke() {
        Text(text = if (busy) "正在保存…" else "保存修改")
    }
}
