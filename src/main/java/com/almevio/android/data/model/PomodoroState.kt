/*
 * Pomodoro phases, each carrying a display label and a length in seconds.
 */
package com.almevio.android.data.model

enum class PomodoroState(val displayName: String, val durationSeconds: Long) {
    WORK("专注工作", 1500),
    SHORT_BREAK("短休息", 300),
    LONG_BREAK("长休息", 900);
    
    companion object {
        /**
         * Matching ignores case, so "SHORT_BREAK" gives SHORT_BREAK, and any unknown string falls
         * back to WORK.
         */
        fun fromString(value: String): PomodoroState {
            return when (value.lowercase()) {
                "work" -> WORK
                "short_break" -> SHORT_BREAK
                "long_break" -> LONG_BREAK
                else -> WORK
            }
        }
    }
}
