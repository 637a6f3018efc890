/*
 * Immutable focus timer state; time fields count seconds.
 */
package com.almevio.android.data.model

/**
 * Defaults agree: targetTime 1500 seconds is customMinutes 25 times 60, and completedPhase starts
 * null while awaitingPhaseConfirm is false.
 */
data class FocusTimerState(
    val mode: FocusMode = FocusMode.FREE,
    val isRunning: Boolean = false,
    val isPaused: Boolean = false,
    val elapsedTime: Long = 0L,
    val targetTime: Long = 1500L, // 25分钟默认（秒）
    val customMinutes: Int = 25,
    val pomodoroState: PomodoroState = PomodoroState.WORK,
    val pomodoroCount: Int = 0,
    val currentSessionTime: Long = 0L,
    // 待用户手动确认进入下一阶段
    val awaitingPhaseConfirm: Boolean = false,
    val completedPhase: PomodoroState? = null
)
