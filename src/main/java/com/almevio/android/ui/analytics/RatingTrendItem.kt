package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.model.RatingDataPoint

/**
 * Renders RatingTrendCard as a lazy list item from a State of rating data points.
 */
class RatingTrendItem(
    private val ratingTrend: State<List<RatingDataPoint>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading .value here subscribes the item to changes in the rating list.
        RatingTrendCard(ratingTrend.value)
    }
}
