/*
 * Callable with no arguments that asks the view model to clear its current error.
 */
package com.almevio.android.ui.todo

import com.almevio.android.viewmodel.TodoViewModel

internal class ClearError4(private val viewModel: TodoViewModel) :
        () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
