/*
 * Writes each received start minute into the state the confirm action formats later.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class TimePickerStartMinuteListener(
    private val startMinuteDelegate: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        startMinuteDelegate.value = value
    }
}
