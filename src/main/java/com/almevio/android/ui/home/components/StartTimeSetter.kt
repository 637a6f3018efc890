/*
 * Two-argument callback that writes a chosen hour and minute into the start-time states exactly as
 * given.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class StartTimeSetter(
    private val startHourState: MutableState<Int>,
    private val startMinuteState: MutableState<Int>
) : (Int, Int) -> Unit {
    override fun invoke(hour: Int, minute: Int) {
        this.startHourState.value = hour
        this.startMinuteState.value = minute
    }
}
