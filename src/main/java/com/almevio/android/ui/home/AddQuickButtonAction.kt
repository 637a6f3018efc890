/*
 * Wraps a HomeViewModel as a (QuickButton) -> Unit callback that hands each button to
 * addQuickButton unchanged.
 */
package com.almevio.android.ui.home

import com.almevio.android.data.model.QuickButton
import com.almevio.android.viewmodel.HomeViewModel

internal class AddQuickButtonAction(
    private val viewModel: HomeViewModel
) : (QuickButton) -> Unit {

    override fun invoke(button: QuickButton) {
        viewModel.addQuickButton(button)
    }
}
