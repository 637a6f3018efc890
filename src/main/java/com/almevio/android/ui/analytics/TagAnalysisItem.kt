/*
 * Lazy-list item that renders tag analysis from five Compose State inputs read at composition, and
 * passes the view model to ToggleAnalysisTagHandler as the tag selection callback.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.model.TagDailyDataPoint
import com.almevio.android.viewmodel.AnalyticsViewModel

internal class TagAnalysisItem(
    private val availableAnalysisTags: State<List<String>>,
    private val selectedAnalysisTags: State<List<String>>,
    private val tagDailyData: State<List<TagDailyDataPoint>>,
    private val tagHourlyData: State<Map<String, FloatArray>>,
    private val selectedPeriod: State<String>,
    private val viewModel: AnalyticsViewModel
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Each value read subscribes this item, so a change to any tag list, data series or period
        // redraws it.
        TagAnalysisContent(
            availableTags = availableAnalysisTags.value,
            selectedTags = selectedAnalysisTags.value,
            tagDailyData = tagDailyData.value,
            tagHourlyData = tagHourlyData.value,
            selectedPeriod = selectedPeriod.value,
            onTagSelected = ToggleAnalysisTagHandler(viewModel)
        )
    }
}
