/*
 * Renders TagDonutChartCard as a lazy list item from two held States: the tag statistics and the
 * key metrics.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.model.TagStatUI
import com.almevio.android.viewmodel.KeyMetrics

class TagDonutChartItem(
    private val tagStats: State<List<TagStatUI>>,
    private val keyMetrics: State<KeyMetrics>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Only totalHours is taken from KeyMetrics. Reading both values here recomposes the item
        // when either State changes.
        TagDonutChartCard(tagStats.value, keyMetrics.value.totalHours)
    }
}
