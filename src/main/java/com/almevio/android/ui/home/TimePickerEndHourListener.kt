/*
 * Writes each received end hour into the state the confirm action formats later.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class TimePickerEndHourListener(
    private val endHourDelegate: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        endHourDelegate.value = value
    }
}
