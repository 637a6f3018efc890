/*
 * Draws a ring chart of tag percentages, going clockwise from twelve o'clock; an empty list draws
 * a plain grey ring instead.
 */
package com.almevio.android.ui.analytics

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.almevio.android.data.model.TagStatUI

/** 标签周期分布甜甜圈图，最多展示前 10 个标签。 */
internal class TagDonutDrawer(private val tagStats: List<TagStatUI>) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // Ring thickness is 36% of the half-size: a 200px canvas gives a 36px stroke and an 82px
        // arc radius, so the stroke stays inside the canvas.
        val strokeWidth = canvas.size.minDimension / 2f * 0.36f
        val radius = canvas.size.minDimension / 2f - strokeWidth / 2f
        val center = Offset(canvas.size.width / 2f, canvas.size.height / 2f)
        var startAngle = -90f

        val displayStats = if (tagStats.isEmpty()) {
            canvas.drawCircle(
                color = Color(0xFFEEEEEE),
                radius = radius, center = center,
                style = Stroke(strokeWidth)
            )
            return
        } else {
            tagStats.take(10)
        }

        // Each arc starts where the previous percentage ended; the last arc instead takes what is
        // left, e.g. after 30% and 50% startAngle is 198, so it sweeps 360 - 288 = 72 degrees, at
        // least 0.5.
        displayStats.forEachIndexed { idx, stat ->
            val sweep = if (idx == displayStats.size - 1) {
                (360f - (startAngle + 90f)).coerceAtLeast(0.5f)
            } else {
                stat.percentage / 100f * 360f
            }
            // Two degrees are cut from each arc to leave a gap between segments, with 0.5 as the
            // floor so tiny or zero shares still show.
            val visibleSweep = (sweep - 2f).coerceAtLeast(0.5f)

            // 不预过滤 0% 项，保证索引与 startAngle 始终同步
            canvas.drawArc(
                color = stat.color,
                startAngle = startAngle, sweepAngle = visibleSweep, useCenter = false,
                topLeft = Offset(center.x - radius, center.y - radius),
                size = Size(radius * 2f, radius * 2f),
                style = Stroke(strokeWidth, cap = StrokeCap.Butt)
            )

            startAngle += stat.percentage / 100f * 360f
        }
    }
}
