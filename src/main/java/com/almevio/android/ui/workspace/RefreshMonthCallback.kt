/*
 * Retry callback that reloads only the month grid, passing the range model, cell list and month
 * state straight to refreshMonth.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class RefreshMonthCallback(
    private val monthModel: MobileRangeViewModel,
    private val cells: List<MobileMonthCell>,
    private val month: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        refreshMonth(monthModel, cells, month)
    }
}
