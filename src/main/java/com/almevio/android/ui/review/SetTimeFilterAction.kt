/*
 * Callback that passes each chosen time filter unchanged to the view model's setTimeFilter,
 * storing nothing.
 */
package com.almevio.android.ui.review

import com.almevio.android.viewmodel.DailyReviewViewModel

internal class SetTimeFilterAction(private val viewModel: DailyReviewViewModel) : (DailyReviewViewModel.TimeFilter) -> Unit {
    override fun invoke(filter: DailyReviewViewModel.TimeFilter) {
        viewModel.setTimeFilter(filter)
    }
}
