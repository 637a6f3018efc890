/*
 * Paints a full-screen animated background for a named focus scene on a Compose Canvas. A single
 * infinite transition yields a phase that runs from 0 to 1 and drives every moving element. A
 * remembered list of seeded random triples provides positions and sizes for stars, fireflies,
 * petals, raindrops and bubbles. Each frame first fills a vertical sky gradient chosen by scene,
 * then draws that scene's layers, with drawGlow supplying the soft light spots.
 */
package com.almevio.android.ui.workspace

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

@Composable
fun MobileFocusBackdrop(scene: String) {
    val transition = rememberInfiniteTransition(label = "focus-background")
    // Phase rises linearly from 0 to 1 over 24 seconds and then restarts at 0, so every offset
    // derived from it loops on that period.
    val phase by transition.animateFloat(
        0f,
        1f,
        infiniteRepeatable(tween(24_000, easing = LinearEasing)),
        label = "scene-motion",
    )
    // Fixed seed so the particle layout stays the same between runs.
    val particles = remember {
        val random = Random(309)
        // Each triple is (x fraction, y fraction, r), all in [0, 1); r scales size, alpha or
        // speed. Being remembered, the list is built once per composition and is not rebuilt on
        // redraw.
        List(70) {
            Triple(random.nextFloat(), random.nextFloat(), random.nextFloat())
        }
    }

    Canvas(Modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        // An unrecognised scene gets the three-stop warm sky, which "golden" also uses; the second
        // when has no else branch, so such a scene shows only that gradient.
        val sky = when (scene) {
            "aurora" -> listOf(Color(0xFF06131A), Color(0xFF0B1E2A))
            "forest" -> listOf(Color(0xFF2E5C45), Color(0xFF0B1F19))
            "sakura" -> listOf(Color(0xFFFDE8EF), Color(0xFFF6F1FF))
            "deep" -> listOf(Color(0xFF0B2A44), Color(0xFF050F1F))
            "flow" -> listOf(Color(0xFFF4EFFF), Color(0xFFF0F4FF))
            "rain" -> listOf(Color(0xFF141B2A), Color(0xFF1D2638))
            "stars" -> listOf(Color(0xFF0B1230), Color(0xFF12305A), Color(0xFF0A1A33))
            else -> listOf(Color(0xFF3A2A4A), Color(0xFFB4613A), Color(0xFFF0A85A))
        }
        drawRect(Brush.verticalGradient(sky))

        when (scene) {
            // Both night scenes share the star field and differ only in their horizon.
            "aurora", "stars" -> {
                // y is scaled by 0.75 to keep stars in the upper three quarters. For example, r =
                // 0.5 gives alpha 0.45 and radius 2 px.
                particles.forEach { (x, y, r) ->
                    drawCircle(Color.White.copy(alpha = 0.20f + r * 0.50f), 1f + r * 2f, Offset(x * w, y * h * 0.75f))
                }
                if (scene == "stars") {
                    val moon = Offset(w * 0.80f, h * 0.18f)
                    drawGlow(moon, w * 0.14f, Color(0xFFDAE9FF).copy(alpha = 0.50f))
                    drawCircle(Color(0xFFDFE9FF), w * 0.035f, moon)
                    // The dark band covers the bottom 35% of the height, below the moon.
                    drawRect(Brush.verticalGradient(listOf(Color(0xFF16385D), Color(0xFF091B30)), startY = h * 0.65f, endY = h), topLeft = Offset(0f, h * 0.65f), size = Size(w, h * 0.35f))
                } else {
                    // The glow bobs up and down by 5% of the height around 30%, completing about
                    // one sine cycle per phase loop.
                    drawGlow(Offset(w * 0.35f, h * (0.30f + sin(phase * 6.28f) * 0.05f)), w * 0.90f, Color(0xFF5AF0AA).copy(alpha = 0.30f))
                    drawGlow(Offset(w * 0.90f, h * 0.20f), w * 0.75f, Color(0xFFA078FF).copy(alpha = 0.30f))
                    // Mountain ridge polygon; it is closed along the bottom edge so the whole area
                    // below the ridge is filled.
                    drawPath(Path().apply {
                        moveTo(0f, h * 0.76f)
                        lineTo(w * 0.20f, h * 0.61f)
                        lineTo(w * 0.44f, h * 0.75f)
                        lineTo(w * 0.70f, h * 0.59f)
                        lineTo(w, h * 0.72f)
                        lineTo(w, h)
                        lineTo(0f, h)
                        close()
                    }, Color(0xFF051317))
                }
            }

            "forest" -> {
                // Centered on the top edge with a radius based on height, so only its lower half
                // is visible.
                drawGlow(Offset(w * 0.30f, h * 0.0f), h * 0.80f, Color(0xFFB0D79B).copy(alpha = 0.22f))
                repeat(8) { i ->
                    val x = w * i / 7f
                    drawLine(Color(0xFF071C17).copy(alpha = 0.80f), Offset(x, h * 0.40f), Offset(x + w * 0.05f, h), strokeWidth = w * (0.015f + i % 3 * 0.006f))
                }
                particles.take(20).forEach { (x, y, r) ->
                    drawGlow(Offset(x * w, (y + 1f + sin(phase * 2f * PI.toFloat()) * 0.15f) % 1f * h), 4f + r * 5f, Color(0xFFCFEE80).copy(alpha = 0.70f))
                }
            }

            "sakura" -> {
                drawGlow(Offset(w * 0.15f, h * 0.15f), w * 0.8f, Color(0xFFF7B8CB).copy(alpha = 0.50f))
                particles.take(25).forEach { (x, y, r) ->
                    val xx = ((x + 1f + sin(phase * 2f * PI.toFloat()) * 0.15f) % 1f) * w
                    // Petals fall one full height per loop and sway by 15% of the width side to side,
                    // both wrapped by % 1f.
                    val yy = ((y + phase) % 1f) * h
                    drawOval(Color(0xFFD987AA).copy(alpha = 0.14f + r * 0.15f), Offset(xx, yy), Size(8f + r * 12f, 4f + r * 8f))
                }
            }

            "rain" -> {
                particles.take(10).forEach { (x, y, r) ->
                    drawGlow(Offset(x * w, h * (0.50f + y * 0.40f)), w * (0.03f + r * 0.07f), if (r > 0.5f) Color(0xFFFFBE6E).copy(alpha = 0.20f) else Color(0xFF78C8FF).copy(alpha = 0.18f))
                }
                particles.forEach { (x, y, r) ->
                    val yy = ((y + phase * 5f) % 1f) * h
                    drawLine(Color(0xFFB8CBE0).copy(alpha = 0.08f + r * 0.12f), Offset(x * w, yy), Offset(x * w - 8f, yy + 25f + 60f * r), strokeWidth = 1f + r * 2f)
                }
            }

            "deep" -> {
                drawGlow(Offset(w * 0.2f, h * 0.1f), w, Color(0xFF13608A).copy(alpha = 0.65f))
                particles.take(20).forEach { (x, y, r) ->
                    val rise = (y + 1f - phase) % 1f
                    drawCircle(Color(0xFF8FE0F0).copy(alpha = 0.04f + r * 0.08f), 3f + r * 10f, Offset(x * w, rise * h))
                }
            }

            "golden" -> {
                val sun = Offset(w * 0.50f, h * 0.62f)
                drawGlow(sun, w * 0.45f, Color(0xFFFFE2A8).copy(alpha = 0.55f))
                drawCircle(Color(0xFFFFE2A8), w * 0.09f, sun)
                // The lighter far hill is drawn first; the darker near hill, starting lower, is
                // drawn over it.
                listOf(0.77f, 0.86f).forEachIndexed { index, line ->
                    drawPath(Path().apply {
                        moveTo(0f, h * line)
                        cubicTo(w * 0.25f, h * (line - 0.12f), w * 0.60f, h * (line + 0.10f), w, h * (line - 0.03f))
                        lineTo(w, h)
                        lineTo(0f, h)
                        close()
                    }, Color(if (index == 0) 0xFF704C4D else 0xFF392C40))
                }
            }

            "flow" -> {
                val drift = sin(phase * 6.28f)
                drawGlow(Offset(w * (0.20f + drift * 0.12f), h * 0.20f), w * 0.85f, Color(0xFFC9B7FF).copy(alpha = 0.70f))
                drawGlow(Offset(w * 0.85f, h * (0.40f + drift * 0.08f)), w * 0.80f, Color(0xFFFFC9A8).copy(alpha = 0.70f))
                drawGlow(Offset(w * 0.50f, h * 0.90f), w, Color(0xFFA8D8FF).copy(alpha = 0.70f))
            }
        }
    }
}

// Soft radial glow that fades from the color to transparent at the radius.
private fun DrawScope.drawGlow(center: Offset, radius: Float, color: Color) {
    // The gradient shares the circle's center and radius, so it reaches full transparency exactly
    // at the circle's edge.
    drawCircle(Brush.radialGradient(listOf(color, Color.Transparent), center, radius), radius, center)
}
