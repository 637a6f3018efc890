/*
 * Adds one lazy-list item for each entry in days, and each item is drawn by a day-row renderer
 * built from the same today and selection values.
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class DatePickerDaysListContent(
    private val days: List<Int>,
    private val todayYear: Int,
    private val todayMonth: Int,
    private val todayDay: Int,
    private val selectedDay: MutableState<Int>,
    private val selectedYear: MutableState<Int>,
    private val selectedMonth: MutableState<Int>
) {
    operator fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(days.size) { index ->
            with(DatePickerDayItemContent(days, todayYear, todayMonth, todayDay, selectedDay, selectedYear, selectedMonth)) {
                // this@items supplies the LazyItemScope that the row needs. A new renderer is
                // built each time an item composes.
                invoke(this@items, index)
            }
        }
    }
}
