/*
 * Callback that asks the view model to clear its current error.
 */
package com.almevio.android.ui.tag

import com.almevio.android.viewmodel.TagManagementViewModel

internal class ClearErrorAction(
    private val viewModel: TagManagementViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
