/*
 * Shows the current pomodoro phase's label as small text tinted with the skin's accent colour.
 * Reading phase.value during composition makes the label recompose whenever the shared phase state
 * changes.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FocusPhaseLabel(
    private val skin: FocusSkinData,
    private val phase: MutableState<PomodoroPhase>
) {
    @Composable
    operator fun invoke() {
    Text(
        text = phase.value.label,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp),
        color = skin.accentColor,
        fontSize = 13.sp
    )
    }
}
