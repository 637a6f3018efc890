/*
 * Draws a dashed divider along the top edge of whatever area the DrawScope covers, in the outline
 * variant colour at 60% alpha.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

// 在顶部画一条虚线分隔线
internal class MobileImprintDividerDrawer(
        private val colors: ColorScheme
) : Function1<DrawScope, Unit> {
        override fun invoke(drawScope: DrawScope) {
                with(drawScope) {
                        // The line spans x 0 to the full width at y 0, with a 1dp stroke converted
                        // to pixels and dashes of 8px drawn and 6px skipped from phase 0.
                        drawLine(
                                color = colors.outlineVariant.copy(alpha = 0.6f),
                                start = Offset(0f, 0f),
                                end = Offset(size.width, 0f),
                                strokeWidth = 1.dp.toPx(),
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f), 0f)
                        )
                }
        }
}
