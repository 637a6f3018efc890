/*
 * Callback that asks the view model to load tag statistics; it takes no arguments.
 */
package com.almevio.android.ui.tag

import com.almevio.android.viewmodel.TagManagementViewModel

internal class LoadTagStatisticsAction(
    private val viewModel: TagManagementViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadTagStatistics()
    }
}
