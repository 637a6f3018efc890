/*
 * Renders PeriodSelectorDropdown as a lazy list item. The current period and VIP flag are read
 * from States, and the VIP navigation callback is passed through unchanged.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.viewmodel.AnalyticsViewModel

class PeriodSelectorItem(
    private val onNavigateToVip: () -> Unit,
    private val selectedPeriod: State<String>,
    private val isVipUser: State<Boolean>,
    private val viewModel: AnalyticsViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // onPeriodChange gets a fresh PeriodChangeHandler wrapping the viewModel on every
        // recomposition. Both State reads here recompose the dropdown when the period or the VIP
        // status changes.
        PeriodSelectorDropdown(
            selectedPeriod = selectedPeriod.value,
            isVipUser = isVipUser.value,
            onNavigateToVip = onNavigateToVip,
            onPeriodChange = PeriodChangeHandler(viewModel)
        )
    }
}
