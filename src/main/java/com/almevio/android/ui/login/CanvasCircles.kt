/*
 * Paints three filled circles onto a Compose DrawScope, each placed at a fraction of the current
 * draw area and sized in density-independent units. Positions follow the canvas size, while radii
 * follow only screen density. Later circles paint over earlier ones where they overlap.
 */
package com.almevio.android.ui.login

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

// Draws the translucent background circles of the login screen.
internal object CanvasCircles : Lambda<Unit>(1), Function1<DrawScope, Unit> {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // Centers scale with size, so on a 1000×2000 px canvas this first center lands at
            // (880, 140). The radius does not scale: toPx applies only the display density.
            drawCircle(
                color = Color(0x3A5B86E5),
                radius = 230.dp.toPx(),
                center = Offset(size.width * 0.88f, size.height * 0.07f),
            )
            drawCircle(
                color = Color(0x258E54E9),
                radius = 170.dp.toPx(),
                center = Offset(size.width * 0.06f, size.height * 0.4f),
            )
            drawCircle(
                color = Color(0x1E5B86E5),
                radius = 130.dp.toPx(),
                center = Offset(size.width * 0.8f, size.height * 0.8f),
            )
        }
    }
}
