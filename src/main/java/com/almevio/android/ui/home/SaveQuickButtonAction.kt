/*
 * Wraps HomeViewModel.saveQuickButton as a (QuickButton) -> Unit callback. It differs from
 * AddQuickButtonAction, which calls addQuickButton.
 */
package com.almevio.android.ui.home

import com.almevio.android.data.model.QuickButton
import com.almevio.android.viewmodel.HomeViewModel

internal class SaveQuickButtonAction(
    private val viewModel: HomeViewModel
) : (QuickButton) -> Unit {

    override fun invoke(button: QuickButton) {
        viewModel.saveQuickButton(button)
    }
}
