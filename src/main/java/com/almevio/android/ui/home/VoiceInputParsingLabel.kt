/*
 * Draws the label for an AI-parse control inside a Row, switching between a busy form and an idle
 * form as a shared boolean state changes.
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private class VoiceInputParsingLabel(private val isParsing: MutableState<Boolean>) {
    /**
     * As a RowScope extension it can only be called from within a Row, which lays out the spinner,
     * gap and text side by side.
     */
    @Composable
    operator fun RowScope.invoke() {
        // When true, a 16dp white spinner and an 8dp gap come before the busy text; when false,
        // only the semibold idle text shows.
        if (isParsing.value) { CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp); Spacer(Modifier.width(8.dp)); Text("AI 解析中...") } else Text("✨ AI 解析", fontWeight = FontWeight.SemiBold)
    }
}
