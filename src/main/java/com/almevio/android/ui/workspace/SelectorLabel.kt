/*
 * Draws one selector option's text as composable slot content, bold and in the primary colour when
 * active, otherwise in normal weight and the muted variant colour.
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

internal class SelectorLabel(
    private val active: Boolean,
    private val colors: ColorScheme,
    private val label: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The padding sits on the text itself, so it alone sets the chip's size inside the
        // enclosing Surface.
        Text(
            label,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            fontSize = 12.sp,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
            color = if (active) colors.primary else colors.onSurfaceVariant,
        )
    }
}
