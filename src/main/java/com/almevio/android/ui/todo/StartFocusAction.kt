/*
 * Wraps the seven focus-timer state holders in a no-argument function, so starting a focus session
 * can be passed around as a plain callback.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

private class StartFocusAction(
    private val actualStartTime: MutableState<String?>,
    private val startTimestamp: MutableLongState,
    private val elapsedSeconds: MutableIntState,
    private val pomodoroPhaseStartSec: MutableIntState,
    private val pomodoroPhase: MutableState<PomodoroPhase>,
    private val pomodoroCount: MutableIntState,
    private val isRunning: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // The state holders themselves are passed to startFocus in constructor order, so any
        // change it makes is seen by every reader of that state.
        startFocus(actualStartTime, startTimestamp, elapsedSeconds, pomodoroPhaseStartSec, pomodoroPhase, pomodoroCount, isRunning)
    }

}
