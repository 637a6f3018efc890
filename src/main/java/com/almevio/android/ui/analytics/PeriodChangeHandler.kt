/*
 * Forwards each chosen period string unchanged to the view model's updateSelectedPeriod.
 */
package com.almevio.android.ui.analytics

import com.almevio.android.viewmodel.AnalyticsViewModel

internal class PeriodChangeHandler(private val viewModel: AnalyticsViewModel) : (String) -> Unit {
    override fun invoke(period: String) {
        viewModel.updateSelectedPeriod(period)
    }
}
