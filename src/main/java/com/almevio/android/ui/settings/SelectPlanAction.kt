/*
 * Forwards the chosen plan string to the view model's selectPlan as a one-argument callback.
 */
package com.almevio.android.ui.settings

import com.almevio.android.viewmodel.SubscriptionViewModel

internal class SelectPlanAction(
    private val viewModel: SubscriptionViewModel,
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.selectPlan(it)
    }
}
