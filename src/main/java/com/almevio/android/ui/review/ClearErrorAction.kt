/*
 * Callback object that hands each invocation straight to the view model's clearError.
 */
package com.almevio.android.ui.review

import com.almevio.android.viewmodel.DailyReviewViewModel

internal class ClearErrorAction(private val viewModel: DailyReviewViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
