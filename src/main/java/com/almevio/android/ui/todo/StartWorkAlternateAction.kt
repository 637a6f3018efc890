/*
 * Same steps as StartWorkAction: switch to WORK, back-date the start by the frozen seconds, mark
 * the phase start there, clear the confirm wait and run.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class StartWorkAlternateAction(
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
        // For example, 45 frozen seconds puts the start 45000 ms before now, so elapsed time picks
        // up at 45.
        startTimestamp.longValue = System.currentTimeMillis() - elapsed * 1000L
        pomodoroPhaseStartSec.intValue = elapsed
        awaitingPhaseConfirm.value = false
        isRunning.value = true
    }
}
