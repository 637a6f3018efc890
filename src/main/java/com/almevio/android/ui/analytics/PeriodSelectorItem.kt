/*
 * Wraps the period dropdown as a lazy-list item. It unwraps the selected period and VIP flag from
 * State and sends selections through the handler built from the view model.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.viewmodel.AnalyticsViewModel

@Composable
internal fun LazyItemScope.PeriodSelectorItem(
    selectedPeriod: State<String>,
    isVipUser: State<Boolean>,
    onNavigateToVip: () -> Unit,
    viewModel: AnalyticsViewModel
) {
    PeriodSelectorDropdown(
        selectedPeriod = selectedPeriod.value,
        isVipUser = isVipUser.value,
        onNavigateToVip = onNavigateToVip,
        onPeriodSelected = periodChangeHandler(viewModel)
    )
}
