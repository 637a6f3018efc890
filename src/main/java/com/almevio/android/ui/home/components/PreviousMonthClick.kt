package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableIntState

/**
 * Months are zero-based (0 is January, 11 is December), and the year changes only when crossing
 * January.
 */
@Suppress("FunctionName")
internal class PreviousMonthClick(
    private val calendarMonth: MutableIntState,
    private val calendarYear: MutableIntState
) : () -> Unit {
    override fun invoke() {
      // Going back from January wraps to December of the previous year
      if (calendarMonth.intValue == 0) {
        calendarMonth.intValue = 11
        calendarYear.intValue = calendarYear.intValue - 1
      } else {
        calendarMonth.intValue = calendarMonth.intValue - 1
      }
    }
}
