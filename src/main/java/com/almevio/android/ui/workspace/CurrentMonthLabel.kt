/*
 * Shows a small bold fixed label in the theme's primary color, padded 8dp horizontally and 3dp
 * vertically.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun CurrentMonthLabel(colors: ColorScheme) {
    // The text is hardcoded and not derived from any month passed in.
    Text(
        text = "本月",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color = colors.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold,
    )
}
