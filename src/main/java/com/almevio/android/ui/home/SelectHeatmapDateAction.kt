/*
 * Passes a date picked on the heatmap to the view model as a (Date) -> Unit callback.
 */
package com.almevio.android.ui.home

import com.almevio.android.viewmodel.HomeViewModel

import java.util.Date

class SelectHeatmapDateAction(
    private val viewModel: HomeViewModel,
) : (Date) -> Unit {
    override fun invoke(date: Date) {
        viewModel.selectDateFromHeatmap(date)
    }
}
