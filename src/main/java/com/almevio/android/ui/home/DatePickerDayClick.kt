/*
 * Day cell click: writes the day fixed at construction into the shared selected-day state.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class DatePickerDayClick(
    private val day: Int,
    private val selectedDay: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        selectedDay.value = day
    }
}
