/*
 * Click handler that jumps to today by selecting today's date in the sheet and moving the shown
 * calendar to today's year and month.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class TodayClick(
    private val todayStr: String,
    private val todayYear: Int,
    private val todayMonth: Int,
    private val onPreviewDate: (String) -> Unit,
    private val sheetSelectedDate: MutableState<String>,
    private val calendarYear: MutableIntState,
    private val calendarMonth: MutableIntState
) : () -> Unit {
    override fun invoke() {
      sheetSelectedDate.value = todayStr
      calendarYear.intValue = todayYear
      calendarMonth.intValue = todayMonth
      // The preview is requested last, so it runs after every piece of state has moved to today.
      onPreviewDate(todayStr)
    }
}
