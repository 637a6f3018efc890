/*
 * Lazy-list item that shows the gap analysis from observed state.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.model.TimeGapItem

internal class GapAnalysisItem(
    private val timeGaps: State<List<TimeGapItem>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading value here makes this item recompose whenever the time gap list changes.
        GapAnalysisContent(timeGaps = timeGaps.value)
    }
}
