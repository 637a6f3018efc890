/*
 * Draws a small "当前" (current) text badge at 12sp in semibold, padded 8dp horizontally and 4dp
 * vertically.
 */
package com.almevio.android.ui.account

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val CurrentBadge = @Composable {
    Text(
        "当前",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color(0xFF059669),
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}
