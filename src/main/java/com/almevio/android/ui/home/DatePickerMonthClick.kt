/*
 * Month cell click: writes the month fixed at construction into the shared selected-month state.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class DatePickerMonthClick(
    private val month: Int,
    private val selectedMonth: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        selectedMonth.value = month
    }
}
