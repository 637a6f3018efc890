/*
 * Shows the tag donut chart as a lazy list item, combining the tag statistics with the total hours
 * from the key metrics.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.almevio.android.data.model.TagStatUI
import com.almevio.android.viewmodel.KeyMetrics

/** 标签甜甜圈 LazyColumn 项。 */
private class TagDonutItemContent(
    private val tagStats: State<List<TagStatUI>>,
    private val keyMetrics: State<KeyMetrics>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A change in either state recomposes the card.
        TagDonutChartCard(tagStats = tagStats.value, totalHours = keyMetrics.value.totalHours)
    }
}
