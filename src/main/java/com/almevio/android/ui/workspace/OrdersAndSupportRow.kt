/*
 * Lays out two equal-width clickable cards side by side: one calls onOrders and the other calls
 * onSupport. Each card fills itself with its matching content composable, using the passed color
 * scheme. The LazyItemScope receiver means it is called inside a lazy list item. Both cards share
 * the same shape, fill and border, so they read as a pair.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.OrdersAndSupportRow(
    onOrders: () -> Unit,
    colors: ColorScheme,
    onSupport: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // weight(1f) on both cards splits the row width, less the 12dp gap, evenly; a 360dp row
        // gives each card 174dp.
        Surface(
            onClick = onOrders,
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            color = colors.surface.copy(alpha = 1f),
            border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.55f)),
            content = { OrdersCardContent(colors) }
        )
        Surface(
            onClick = onSupport,
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            color = colors.surface.copy(alpha = 1f),
            border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.55f)),
            content = { SupportCardContent(colors) }
        )
    }
}
