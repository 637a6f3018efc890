/*
 * Composable slot content that draws an 18dp left chevron in the muted variant colour, for a
 * control that steps back one week.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PreviousWeekIcon(
    private val colors: ColorScheme,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content description is what accessibility services announce, since the icon carries
        // no visible text.
        Icon(
            Icons.Outlined.ChevronLeft,
            contentDescription = "上一周",
            modifier = Modifier.size(18.dp),
            tint = colors.onSurfaceVariant,
        )
    }
}
