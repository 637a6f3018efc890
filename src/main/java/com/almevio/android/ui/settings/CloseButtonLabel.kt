package com.almevio.android.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Label of the close button in the sync result card (RowScope context).
 */
internal class CloseButtonLabel(private val textColor: Color) {
    @Composable
    fun RowScope.Content() {
        Text(
            "关闭",
            color = textColor.copy(alpha = 0.7f),
            fontSize = 12.sp
        )
    }
}
