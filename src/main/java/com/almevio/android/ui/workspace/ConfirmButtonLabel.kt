/*
 * Shows the confirm button's text. It switches to a busy label while the shared flag is set and
 * updates on recomposition.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ConfirmButtonLabel(
    private val actionBusy: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        Text(if (actionBusy.value) "优化中…" else "确认优化")
    }
}
