/*
 * Keeps one composable lambda, created once, for a lazy list item that draws DurationTrendChart
 * with no arguments.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object DurationTrendChartItemLambda {
  val durationTrendChart: @Composable LazyItemScope.() -> Unit = @Composable {
    DurationTrendChart()
  }
}
