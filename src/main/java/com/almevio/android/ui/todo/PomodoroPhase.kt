/*
 * Durations are in seconds: 1500 for work, 300 for a short break and 900 for a long break.
 */
package com.almevio.android.ui.todo

/** Pomodoro timer phases */
enum class PomodoroPhase(val label: String, val durationSec: Int) {
    WORK("专注工作", 25 * 60),
    SHORT_BREAK("短休息", 5 * 60),
    LONG_BREAK("长休息", 15 * 60)
}
