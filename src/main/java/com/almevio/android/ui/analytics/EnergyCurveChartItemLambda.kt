/*
 * Keeps one composable lambda, created once, for a lazy list item that draws EnergyCurveChart with
 * no arguments.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object EnergyCurveChartItemLambda {
  val energyCurveChart: @Composable LazyItemScope.() -> Unit = @Composable {
    EnergyCurveChart()
  }
}
