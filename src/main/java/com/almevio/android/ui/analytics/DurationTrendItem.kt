/*
 * Renders DurationTrendCard as a lazy list item from the current trend list and the selected
 * period string.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.model.TrendItemUI

class DurationTrendItem(
    private val trendData: State<List<TrendItemUI>>,
    private val selectedPeriod: State<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading both States here recomposes the item whenever either changes.
        DurationTrendCard(trendData.value, selectedPeriod.value)
    }
}
