/*
 * Shows the instruction line beneath the headline, naming the upcoming phase's length and label
 * after work, or offering another 25-minute focus round or saving.
 */
package com.almevio.android.ui.todo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FocusTimerPhaseHint(
    private val finishedWork: Boolean,
    private val pomodoroPhase: MutableState<PomodoroPhase>,
) {
    @Composable
    operator fun invoke() {
        // durationSec / 60 is integer division, so 300 seconds shows 5 and 330 seconds also shows
        // 5.
        Text(
            text = if (finishedWork) "已自动暂停计时，准备进入 ${pomodoroPhase.value.durationSec / 60} 分钟${pomodoroPhase.value.label}，请选择下一步：" else "已自动暂停计时，确认后再开始下一轮 25 分钟专注或结束保存：",
        )
    }
}
