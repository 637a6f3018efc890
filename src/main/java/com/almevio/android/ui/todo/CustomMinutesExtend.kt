/*
 * Handles the extend choice after the timer reaches its target: it clears the time-up flag and
 * raises the target minutes.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class CustomMinutesExtend(
    private val timeUp: MutableState<Boolean>,
    private val customMinutes: MutableIntState,
    private val elapsedSeconds: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        // Example: with a target of 25 and 1,799 s elapsed, integer division gives 29 whole
        // minutes, so the new target is 34; with 600 s elapsed the target of 25 is larger, so it
        // becomes 30.
        timeUp.value = false
        // Five more minutes on top of whichever is larger: the current target or the minutes already elapsed.
        customMinutes.intValue = Math.max(customMinutes.intValue, elapsedSeconds.intValue / 60) + 5
    }
}
