/*
 * Wraps the view model's createOrder call as a no-argument callback for UI handlers.
 */
package com.almevio.android.ui.settings

import com.almevio.android.viewmodel.SubscriptionViewModel

internal class CreateOrderAction(
    private val viewModel: SubscriptionViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.createOrder()
    }
}
