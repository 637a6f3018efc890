/*
 * Adapts the view model's selectPlan call into a one-argument callback taking the chosen plan
 * string.
 */
package com.almevio.android.ui.settings

import com.almevio.android.viewmodel.SubscriptionViewModel

private class SelectPlanOptionAction(
    private val viewModel: SubscriptionViewModel,
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.selectPlan(it)
    }
}
