/*
 * Wraps the bar-chart body in a rounded card for a lazy-list item, using a 94%-opaque surface
 * color and a thin, faded outline. Every chart input passes through unchanged to
 * BarChartSurfaceContent, which supplies the card's content. This class only adds the card's
 * shape, fill and border.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class BarChartSurface(
    private val colors: ColorScheme,
    private val barGroups: List<MobileTagGroup>,
    private val totalMinutes: Double,
    private val state: MobileLibraryState,
    private val snapshot: MobileLibrarySnapshot,
    private val totalTags: Int,
    private val usedGroups: Int,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = colors.surface.copy(alpha = 0.94f),
            border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.6f)),
            content = {
                BarChartSurfaceContent(
                    colors,
                    barGroups,
                    totalMinutes,
                    state,
                    snapshot,
                    totalTags,
                    usedGroups,
                )()
            },
        )
    }
}
