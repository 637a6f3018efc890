/*
 * Composable label that reads phase, so it recomposes when phase changes; it shows one string
 * while phase is "listening" and the other string in every other phase.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class VoiceStatusLabel(
    private val phase: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Text(
            text = when (phase.value) {
                "listening" -> "正在识别…"
                else -> "确认文字"
            }
        )
    }
}
