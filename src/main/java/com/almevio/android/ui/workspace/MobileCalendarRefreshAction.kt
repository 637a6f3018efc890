/*
 * Refresh handler for the calendar. It first clears any open record edit. Then it calls refreshDay
 * for the selected day and refreshMonth for the current month cells, in that order.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileCalendarRefreshAction(
    private val editRecord: MutableState<Int?>,
    private val dayModel: MobileWorkspaceViewModel,
    private val selected: MutableState<String>,
    private val monthModel: MobileRangeViewModel,
    private val cells: List<MobileMonthCell>,
    private val month: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        editRecord.value = null
        refreshDay(dayModel, selected)
        refreshMonth(monthModel, cells, month)
    }
}
