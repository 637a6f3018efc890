/*
 * Callback that passes the chosen year unchanged to the view model's setSelectedYear.
 */
package com.almevio.android.ui.review

import com.almevio.android.viewmodel.DailyReviewViewModel

internal class SetSelectedYearAction(private val viewModel: DailyReviewViewModel) : (Int) -> Unit {
    override fun invoke(year: Int) {
        viewModel.setSelectedYear(year)
    }
}
