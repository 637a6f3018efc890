/*
 * Dismisses the time-up state and gives the custom session more time, writing the new length back
 * into customMinutes.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ExtendTimeAction(
    private val timeUp: MutableState<Boolean>,
    private val customMinutes: MutableIntState,
    private val elapsedSeconds: MutableIntState
) : () -> Unit {
    /**
     * Integer division drops partial minutes. With 25 set and 1830 s elapsed, the new length is
     * max(25, 30) + 5 = 35.
     */
    override fun invoke() {
    timeUp.value = false
    // Extend to at least the minutes already elapsed, plus five more
    customMinutes.intValue = maxOf(customMinutes.intValue, elapsedSeconds.intValue / 60) + 5
    }
}
