/*
 * Callback that forwards each invocation to the view model's goToToday and holds nothing else.
 */
package com.almevio.android.ui.review

import com.almevio.android.viewmodel.DailyReviewViewModel

internal class GoToTodayAction(private val viewModel: DailyReviewViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.goToToday()
    }
}
