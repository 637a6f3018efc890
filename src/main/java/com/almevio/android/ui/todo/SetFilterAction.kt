/*
 * Forwards a chosen filter to the view model, which holds the selection; no local Compose state is
 * touched.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

import com.almevio.android.viewmodel.TodoViewModel

@Composable
internal fun rememberSetFilterAction(
    viewModel: TodoViewModel
): (TodoViewModel.TodoFilter) -> Unit {
    // Nothing is remembered here, so each call builds a new action object.
    return SetFilterAction(viewModel)
}

@Stable
private class SetFilterAction(
    private val viewModel: TodoViewModel
) : (TodoViewModel.TodoFilter) -> Unit {
    override fun invoke(it: TodoViewModel.TodoFilter) {
        viewModel.setSelectedFilter(it)
    }
}
