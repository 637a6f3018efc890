/*
 * Fills a LazyColumn with one entry per month and hands each entry's drawing and enable rules to
 * DatePickerMonthItem. One item object is built per invocation and shared by every entry.
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class DatePickerMonthList(
    private val months: List<Int>,
    private val todayYear: Int,
    private val todayMonth: Int,
    private val selectedMonth: MutableState<Int>,
    private val selectedYear: MutableState<Int>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val monthItem = DatePickerMonthItem(
            months, todayYear, todayMonth, selectedMonth, selectedYear
        )
        // The count equals months.size, so every index passed to the item is in range.
        lazyColumn.items(
            count = months.size,
            itemContent = { index -> monthItem(this, index) },
        )
    }
}
