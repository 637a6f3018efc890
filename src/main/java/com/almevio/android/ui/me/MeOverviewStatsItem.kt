package com.almevio.android.ui.me

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Card item holding the overview stats row. */
internal fun MeOverviewStatsItem(
    colors: ColorScheme,
    state: MeState,
): @Composable LazyItemScope.() -> Unit = {
    Surface(
        shape = RoundedCornerShape(18.dp),
        color = colors.surface.copy(alpha = 1f),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.55f)),
        content = MeOverviewStatsContent(state, colors),
    )
}
