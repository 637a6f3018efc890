/*
 * Renders EnergyCurveCard as a lazy list item from a State of hourly data points.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.model.HourlyDataPoint

class EnergyCurveItem(
    private val hourlyData: State<List<HourlyDataPoint>>
) {
    /**
     * The LazyItemScope receiver means this can only be called inside a lazy list item's content.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        EnergyCurveCard(hourlyData.value)
    }
}
