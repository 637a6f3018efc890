/*
 * Bridges analytics view-model state to the period dropdown, reading the selected period and VIP
 * flag on each recomposition.
 */
package com.almevio.android.ui.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.viewmodel.AnalyticsViewModel

/** 周期选择器 */
@Composable
internal fun PeriodSelectorVipHint(selectedPeriod: State<String>, isVipUser: State<Boolean>, viewModel: AnalyticsViewModel, onNavigateToVip: () -> Unit) {
    // Arguments are positional; a chosen period flows back through updateSelectedPeriod.
    PeriodSelectorDropdown(
        selectedPeriod.value,
        isVipUser.value,
        onNavigateToVip,
        { period -> viewModel.updateSelectedPeriod(period) }
    )
}
