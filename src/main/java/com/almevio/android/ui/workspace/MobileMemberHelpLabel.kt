/*
 * Draws a centered, semibold 13sp label with the same size and padding as the orders label, but in
 * the muted onSurfaceVariant color. invoke takes no scope receiver, so any composable can call it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileMemberHelpLabel(
    private val colors: androidx.compose.material3.ColorScheme,
) {
    @Composable
    operator fun invoke() {
        Text("购买与退款帮助", Modifier.padding(vertical = 10.dp), color = colors.onSurfaceVariant, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
    }
}
