/*
 * Shows the duration trend card as a lazy list item, fed by the trend data and the selected
 * period.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.almevio.android.data.model.TrendItemUI

/** 时长趋势 LazyColumn 项。 */
private class TrendItemContent(
    private val trendData: State<List<TrendItemUI>>,
    private val selectedPeriod: State<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Both states are read here, so a change in either recomposes the card.
        DurationTrendCard(trendData = trendData.value, period = selectedPeriod.value)
    }
}
