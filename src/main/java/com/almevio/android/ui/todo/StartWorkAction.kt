/*
 * Switches the phase to WORK and resumes counting from the frozen elapsed seconds, marking that
 * point as the new phase start and clearing the confirmation wait.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

/** 进入专注阶段，并从冻结的已用时长继续计时 */
internal class StartWorkAction(
    private val pomodoroPhase: MutableState<PomodoroPhase>,
    private val frozenElapsedSeconds: MutableIntState,
    private val startTimestamp: MutableLongState,
    private val pomodoroPhaseStartSec: MutableIntState,
    private val awaitingPhaseConfirm: MutableState<Boolean>,
    private val isRunning: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pomodoroPhase.value = PomodoroPhase.WORK
        val elapsed = frozenElapsedSeconds.intValue
        // The start is back-dated by the frozen seconds, e.g. 1500 s puts it 1,500,000 ms before
        // now.
        startTimestamp.longValue = System.currentTimeMillis() - elapsed * 1000L
        pomodoroPhaseStartSec.intValue = elapsed
        awaitingPhaseConfirm.value = false
        // The run flag is set last, after the timestamp and phase fields are in place.
        isRunning.value = true
    }
}
