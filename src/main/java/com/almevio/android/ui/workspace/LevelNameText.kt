/*
 * Draws the label inside one level pill. When selected, the text is white and bold, because the
 * pill behind it is then filled with the level color at 0.9 alpha. Otherwise it uses
 * onSurfaceVariant at medium weight. The text padding alone sets the pill's size, since the
 * surface wraps this text.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class LevelNameText(
    private val selected: Boolean,
    private val colors: ColorScheme,
    private val levelName: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = levelName,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = if (selected) Color.White else colors.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}
