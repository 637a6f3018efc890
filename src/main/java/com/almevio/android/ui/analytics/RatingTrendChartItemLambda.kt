/*
 * Keeps one composable lambda, created once, for a lazy list item that draws RatingTrendChart with
 * no arguments.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object RatingTrendChartItemLambda {
  val ratingTrendChart: @Composable LazyItemScope.() -> Unit = @Composable {
    RatingTrendChart()
  }
}
