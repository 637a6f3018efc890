/*
 * Draws a 1dp dashed rounded rectangle with a 16dp corner radius over the whole draw area, in the
 * color given at construction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal class MobileImprintDashedBorder(
    private val dashColor: Color
) : Function1<DrawScope, Unit> {
    override operator fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            drawRoundRect(
                dashColor,
                style = Stroke(
                    1.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 10f), 0f)
                ),
                cornerRadius = CornerRadius(16.dp.toPx())
            )
        }
    }
}
