/*
 * Callback that forwards each invocation to the view model's goToNextMonth and holds nothing else.
 */
package com.almevio.android.ui.review

import com.almevio.android.viewmodel.DailyReviewViewModel

internal class DailyReviewNextMonthAction(private val viewModel: DailyReviewViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.goToNextMonth()
    }
}
