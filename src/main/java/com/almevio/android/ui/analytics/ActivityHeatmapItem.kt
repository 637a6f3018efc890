/*
 * Renders ActivityHeatmapCard as a lazy list item from a State holding trend items.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.model.TrendItemUI

class ActivityHeatmapItem(
    private val activityHeatmapData: State<List<TrendItemUI>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading .value during composition recomposes this item when the list changes.
        ActivityHeatmapCard(activityHeatmapData.value)
    }
}
