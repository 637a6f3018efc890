/*
 * Adapts AnalyticsViewModel.clearError into a no-argument function object for use as a callback.
 */
package com.almevio.android.ui.analytics

import com.almevio.android.viewmodel.AnalyticsViewModel

internal class ClearErrorAction(private val viewModel: AnalyticsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
