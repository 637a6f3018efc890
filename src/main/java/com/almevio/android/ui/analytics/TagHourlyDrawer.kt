/*
 * Draws one line per selected tag across 24 hourly points, scaling each value against maxVal so
 * the top of the chart equals maxVal. Colors come from analysisTagColors by the tag's position in
 * selectedTags, so skipped tags still use up their color slot.
 */
package com.almevio.android.ui.analytics

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal class TagHourlyDrawer(
    private val selectedTags: List<String>,
    private val hourlyData: Map<String, FloatArray>,
    private val maxVal: Float,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val w = canvas.size.width
        val h = canvas.size.height
        selectedTags.forEachIndexed { idx, tag ->
            val data = hourlyData[tag] ?: return@forEachIndexed
            // Tags missing from hourlyData or with all-zero values draw nothing.
            if (data.all { it == 0f }) return@forEachIndexed
            val color = analysisTagColors.getOrElse(idx) { Color.Gray }
            val path = Path()
            var first = true
            for (h_idx in 0..23) {
                val v = data.getOrElse(h_idx) { 0f }
                // Hour 0 sits at the left edge and hour 23 at the right; values above maxVal are
                // clipped to the top, and missing hours count as 0.
                val x = (h_idx / 23f) * w
                val y = h - (v / maxVal).coerceAtMost(1f) * h
                if (first) {
                    path.moveTo(x, y)
                    first = false
                } else path.lineTo(x, y)
            }
            canvas.drawPath(
                path = path,
                color = color,
                style = Stroke(with(canvas) { 2.dp.toPx() }, cap = StrokeCap.Round, join = StrokeJoin.Round)
            )
        }
    }
}
