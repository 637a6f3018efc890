/*
 * Draws a centered, semibold 13sp text label in the scheme's primary color, with 10dp vertical
 * padding. Unlike the FAQ pieces, invoke has no scope receiver, so any composable context can call
 * it.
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

internal class MobileMemberOrdersLabel(
    private val colors: androidx.compose.material3.ColorScheme,
) {
    @Composable
    operator fun invoke() {
        Text("我的订单", Modifier.padding(vertical = 10.dp), color = colors.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
    }
}
