/*
 * Reloads both views in one call: the month grid first, through refreshMonth with the cell list
 * and month state, then the selected day through refreshDay.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class RefreshMonthAndDayAction(
    private val monthModel: MobileRangeViewModel,
    private val cells: List<MobileMonthCell>,
    private val month: MutableState<String>,
    private val dayModel: MobileWorkspaceViewModel,
    private val selected: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        refreshMonth(monthModel, cells, month)
        refreshDay(dayModel, selected)
    }
}
