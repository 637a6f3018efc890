/*
 * Renders the start button's text inside a row, showing an in-progress label while busy and the
 * start prompt otherwise.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class MobileTimerStartLabel(private val busy: Boolean) {
    @Composable
    operator fun RowScope.invoke() {
        Text(text = if (busy) "正在开始…" else "开始计时")
    }
}
