/*
 * Wraps HomeViewModel.deleteQuickButton as an (Int) -> Unit callback that forwards the given index
 * unchanged.
 */
package com.almevio.android.ui.home

import com.almevio.android.viewmodel.HomeViewModel

internal class DeleteQuickButtonAction(
    private val viewModel: HomeViewModel
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        viewModel.deleteQuickButton(index)
    }
}
