/*
 * Adapts the view model's createOrder call into a no-argument function object for callbacks.
 */
package com.almevio.android.ui.settings

import com.almevio.android.viewmodel.SubscriptionViewModel

private class CreateOrderOptionAction(
    private val viewModel: SubscriptionViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.createOrder()
    }
}
