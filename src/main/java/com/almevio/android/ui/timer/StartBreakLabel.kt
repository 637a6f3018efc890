/*
 * A composable label that shows the current pomodoro duration in whole minutes, read from the
 * shared timer state.
 */
package com.almevio.android.ui.timer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.almevio.android.data.model.FocusTimerState

internal class StartBreakLabel(
    private val timerState: State<FocusTimerState>
) {
    @Composable
    operator fun invoke(
        buttonScope: RowScope
    ) {
        // Integer division truncates, so 300 seconds and 330 seconds both show 5.
        Text(
            text = "开始休息（${timerState.value.pomodoroState.durationSeconds / 60} 分钟）"
        )
    }
}
