/*
 * Draws the task board's day header as a rounded, bordered card. It hands the day, today, loading
 * flag and both callbacks unchanged to MobileTaskBoardDayNavigationContent.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
internal fun MobileTaskBoardDayHeader(
    colors: ColorScheme,
    day: String,
    today: String,
    dayLoading: Boolean,
    onShiftDay: (Int) -> Unit,
    onBackToday: () -> Unit
) {
    Surface(
        shape = RoundedCornerShape(13.dp),
        color = colors.surface.copy(alpha = 1f),
        border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.45f))
    ) {
        MobileTaskBoardDayNavigationContent(
            colors = colors,
            day = day,
            today = today,
            dayLoading = dayLoading,
            onShiftDay = onShiftDay,
            onBackToday = onBackToday
        )
    }
}
