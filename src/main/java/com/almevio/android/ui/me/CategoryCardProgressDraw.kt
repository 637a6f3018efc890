/*
 * Draws a circular progress ring: a faint white full circle as the track, then a solid white arc
 * over it whose length follows progress.
 */
package com.almevio.android.ui.me

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

internal class CategoryCardProgressDraw(private val progress: Float) : (DrawScope) -> Unit {

    override fun invoke(canvas: DrawScope) {
        val stroke = Stroke(width = with(canvas) { Dp(4.5f).toPx() }, cap = StrokeCap.Round)

        // Drawn first so that the progress arc paints on top of it.
        canvas.drawArc(
            color = Color.White.copy(alpha = 0.28f),
            startAngle = 0f,
            sweepAngle = 360f,
            useCenter = false,
            style = stroke
        )

        // Starting at -90 degrees begins at twelve o'clock, so a progress of 0.5 sweeps 180
        // degrees clockwise.
        canvas.drawArc(
            color = Color.White,
            startAngle = -90f,
            sweepAngle = 360f * progress,
            useCenter = false,
            style = stroke
        )
    }
}
