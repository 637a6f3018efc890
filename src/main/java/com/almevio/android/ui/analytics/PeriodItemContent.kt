/*
 * Renders the period dropdown as a lazy list item; the view model's state flows in through the
 * State fields, and each choice goes back to the view model.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.almevio.android.viewmodel.AnalyticsViewModel

/** 周期选择器 LazyColumn 项：绑定 VM 状态。 */
private class PeriodItemContent(
    private val onNavigateToVip: () -> Unit,
    private val selectedPeriod: State<String>,
    private val isVipUser: State<Boolean>,
    private val viewModel: AnalyticsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading each value here makes the dropdown recompose when the period or VIP status
        // changes.
        PeriodSelectorDropdown(
            selectedPeriod = selectedPeriod.value,
            isVipUser = isVipUser.value,
            onNavigateToVip = onNavigateToVip,
            onPeriodChange = { period -> viewModel.updateSelectedPeriod(period) }
        )
    }
}
