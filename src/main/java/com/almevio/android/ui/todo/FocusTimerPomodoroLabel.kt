/*
 * Shows the headline for a paused phase boundary: the completed pomodoro number after work, or a
 * break-over message otherwise.
 */
package com.almevio.android.ui.todo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class FocusTimerPomodoroLabel(
    private val finishedWork: Boolean,
    private val pomodoroCount: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        // Reading intValue during composition makes this text recompose when the count changes.
        Text(
            text = if (finishedWork) "🎉 第 ${pomodoroCount.intValue} 个番茄钟完成" else "💪 休息结束",
        )
    }
}
