/*
 * Writes each received end minute into the state the confirm action formats later.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class TimePickerEndMinuteListener(
    private val endMinuteDelegate: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        endMinuteDelegate.value = value
    }
}
