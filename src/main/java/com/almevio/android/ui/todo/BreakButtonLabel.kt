/*
 * Row label for the break button, showing the current phase's length in whole minutes.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 开始休息文案随当前番茄阶段时长变化 */
internal class BreakButtonLabel(private val pomodoroPhase: MutableState<PomodoroPhase>) {

    @Composable
    operator fun RowScope.invoke() {
        // Integer division truncates: 330 s shows 5, and under 60 s shows 0.
        val mins = pomodoroPhase.value.durationSec / 60
        Text("开始休息（$mins 分钟）")
    }
}
