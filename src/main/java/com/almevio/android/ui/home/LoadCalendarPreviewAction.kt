/*
 * A callback that forwards a date string unchanged to HomeViewModel.loadCalendarPreviewRecords.
 */
package com.almevio.android.ui.home

import com.almevio.android.viewmodel.HomeViewModel

internal class LoadCalendarPreviewAction(
    private val viewModel: HomeViewModel
) : (String) -> Unit {

    override fun invoke(date: String) {
        viewModel.loadCalendarPreviewRecords(date)
    }
}
