/*
 * Fills a LazyColumn with one entry per year, building a single DatePickerYearItem and calling it
 * for each index from 0 to years.size - 1.
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class DatePickerYearList(
    private val years: List<Int>,
    private val selectedYear: MutableState<Int>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val yearItem = DatePickerYearItem(years, selectedYear)
        lazyColumn.items(
            count = years.size,
            itemContent = { index -> yearItem(this, index) },
        )
    }
}
