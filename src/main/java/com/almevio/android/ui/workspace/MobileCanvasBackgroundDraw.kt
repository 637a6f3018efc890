/*
 * Paints a background behind content: the theme base colour, then three brush layers over it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope

import com.almevio.android.ui.theme.MobileTheme

internal class MobileCanvasBackgroundDraw(
  private val theme: MobileTheme,
  private val layerBrushOne: Brush,
  private val layerBrushTwo: Brush,
  private val layerBrushThree: Brush,
) : (DrawScope) -> Unit {
  override fun invoke(onDrawBehind: DrawScope) {
    // Each drawRect fills the whole draw area, and later calls paint over earlier ones, so this
    // order sets the stacking.
    onDrawBehind.drawRect(theme.base)
    onDrawBehind.drawRect(layerBrushOne)
    onDrawBehind.drawRect(layerBrushTwo)
    onDrawBehind.drawRect(layerBrushThree)
  }
}
