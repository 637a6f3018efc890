/*
 * Draws the text of one sort-order pill. The active option is bold and in the primary color, while
 * the other uses onSurfaceVariant at normal weight. The text padding alone sizes the pill, because
 * its surface wraps this label.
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

internal class SortOptionLabel(
    private val active: Boolean,
    private val colors: ColorScheme,
    private val label: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = if (active) colors.primary else colors.onSurfaceVariant,
            fontSize = 11.sp,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
