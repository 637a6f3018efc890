/*
 * Two-argument callback that writes a chosen hour and minute into the end-time states exactly as
 * given.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class EndTimeSetter(
    private val endHourState: MutableState<Int>,
    private val endMinuteState: MutableState<Int>
) : (Int, Int) -> Unit {
    override fun invoke(hour: Int, minute: Int) {
        this.endHourState.value = hour
        this.endMinuteState.value = minute
    }
}
