/*
 * Adapts the timer-mode state into a (Boolean) -> Unit callback that forwards each value to
 * setTimerMode.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

class TimerModeSetter(private val timerMode: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = setTimerMode(timerMode, value)
}
