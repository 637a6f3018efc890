/*
 * Resumes a paused timer from its frozen elapsed seconds, marks that point as the phase start and
 * clears the confirmation wait.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class ResumeTimerAction(
    private val frozenElapsedSeconds: MutableIntState,
    private val startTimestamp: MutableLongState,
    private val pomodoroPhaseStartSec: MutableIntState,
    private val awaitingPhaseConfirm: MutableState<Boolean>,
    private val isRunning: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val elapsed = frozenElapsedSeconds.intValue
        // Back-dating the start makes now minus start equal the frozen time: 90 frozen seconds
        // gives now minus 90000 ms, so counting continues at 90.
        startTimestamp.longValue = System.currentTimeMillis() - elapsed * 1000L
        pomodoroPhaseStartSec.intValue = elapsed
        awaitingPhaseConfirm.value = false
        isRunning.value = true
    }
}
