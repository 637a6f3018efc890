/*
 * Renders PeriodSelectorDropdown as a lazy list item from the selected-period and VIP States. It
 * passes the VIP navigation callback through and builds a change handler from the viewModel.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.viewmodel.AnalyticsViewModel

class PeriodSelectorAltItem(
    private val onNavigateToVip: () -> Unit,
    private val selectedPeriod: State<String>,
    private val isVipUser: State<Boolean>,
    private val viewModel: AnalyticsViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Each recomposition creates a new PeriodChangeHandler around the same viewModel. Reading
        // both States here ties recomposition to changes in the period or the VIP flag.
        PeriodSelectorDropdown(
            selectedPeriod = selectedPeriod.value,
            isVipUser = isVipUser.value,
            onNavigateToVip = onNavigateToVip,
            onPeriodChange = PeriodChangeHandler(viewModel)
        )
    }
}
