/*
 * Writes a tapped day number into the shared selected-day state.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class DatePickerDaySelectAction(
    private val day: Int,
    private val selectedDay: MutableState<Int>
) : () -> Unit {
    override fun invoke(): Unit {
        selectedDay.value = day
    }
}
