/*
 * Year cell click: writes the year fixed at construction into the shared selected-year state.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class DatePickerYearClick(
    private val year: Int,
    private val selectedYear: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        selectedYear.value = year
    }
}
