package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableIntState

/**
 * Uses the same zero-based months; the year grows only when December rolls over into January.
 */
@Suppress("FunctionName")
internal class NextMonthClick(
    private val calendarMonth: MutableIntState,
    private val calendarYear: MutableIntState
) : () -> Unit {
    override fun invoke() {
      // Going forward from December wraps to January of the next year
      if (calendarMonth.intValue == 11) {
        calendarMonth.intValue = 0
        calendarYear.intValue = calendarYear.intValue + 1
      } else {
        calendarMonth.intValue = calendarMonth.intValue + 1
      }
    }
}
