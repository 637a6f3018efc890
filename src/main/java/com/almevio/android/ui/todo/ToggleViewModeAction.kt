package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

import com.almevio.android.viewmodel.TodoViewModel

@Composable
internal fun rememberToggleViewModeAction(
    viewModel: TodoViewModel
): () -> Unit {
    // Nothing is remembered here, so a new action object is made on each call.
    return ToggleViewModeAction(viewModel)
}

@Stable
private class ToggleViewModeAction(
    private val viewModel: TodoViewModel
) : () -> Unit {
    override fun invoke() = viewModel.toggleViewMode()
}
