/*
 * Draws a two-cell segmented toggle for a Boolean view mode. The left cell, with the list icon,
 * stands for false, and the right cell, with the month-calendar icon, stands for true. The cell
 * matching viewMode is filled with the primary color. A tap reports that cell's value through
 * onViewModeChange, and the caller stores it and recomposes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.CalendarViewMonth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ViewModeToggle(
    viewMode: Boolean,
    colors: ColorScheme,
    onViewModeChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(32.dp)
            .background(colors.surface, RoundedCornerShape(6.dp))
            .border(0.5.dp, colors.outlineVariant.copy(alpha = 0.6f), RoundedCornerShape(6.dp)),
    ) {
        // The pairs are drawn in list order, so false is always the left cell and true the right.
        listOf(
            false to Icons.AutoMirrored.Filled.ViewList,
            true to Icons.Default.CalendarViewMonth,
        ).forEach { (mode, icon) ->
            val selected = viewMode == mode
            // Remembered per callback and mode, so clickable gets the same lambda across
            // recompositions until either one changes.
            val selectThisMode = remember(onViewModeChange, mode) { { onViewModeChange(mode) } }
            // Both cells use weight(1f), so each takes half the row's width at the full 32dp
            // height.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(if (selected) colors.primary else Color.Transparent)
                    .clickable(onClick = selectThisMode),
                contentAlignment = Alignment.Center,
            ) {
                // A white tint contrasts with the selected cell's primary fill. Unselected cells
                // use the neutral onSurfaceVariant tint.
                Icon(icon, contentDescription = null, tint = if (selected) Color.White else colors.onSurfaceVariant, modifier = Modifier.size(14.dp))
            }
        }
    }
}
