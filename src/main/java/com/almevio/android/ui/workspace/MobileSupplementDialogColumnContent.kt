/*
 * Emits the supplement dialog's action buttons inside a column. An AI-confirm button appears only
 * for non-blank text outside timer mode. A save button appears only while an AI original value
 * exists. Both buttons share the dialog's state holders passed to the constructor and are disabled
 * whenever locked is true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class MobileSupplementDialogColumnContent(
    private val confirmAI: MutableState<Boolean>,
    private val locked: Boolean,
    private val text: MutableState<String>,
    private val timerMode: MutableState<Boolean>,
    private val recognizing: MutableState<Boolean>,
    private val aiOriginal: MutableState<String?>,
    private val fullPage: Boolean,
    private val parseError: MutableState<String?>,
    private val from: MutableLongState,
    private val known: MutableState<List<String>>,
    private val suppressed: MutableState<Set<String>>,
    private val tags: MutableState<List<String>>,
    private val manualTags: MutableState<List<String>>,
    private val to: MutableLongState,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        if (!text.value.isBlank() && !timerMode.value) {
            // The label reads the recognizing state, while the click only asks for confirmation.
            TextButton(
                onClick = { confirmAI.value = true },
                enabled = !locked,
                contentPadding = PaddingValues(0.dp),
            ) {
                Text(if (recognizing.value) "AI 整理中…" else "AI 整理")
            }
        }
        // The AI original is read once, so the same value gates the button and goes into the
        // handler.
        val originalAi = aiOriginal.value
        if (originalAi != null) {
            TextButton(
                onClick = {
                    // Puts the text from before the AI tidy back through the same path as typing.
                    changeText(fullPage, text, parseError, from, known, suppressed, manualTags, tags, to, originalAi)
                    aiOriginal.value = null
                },
                enabled = !locked,
            ) {
                Text("恢复原文")
            }
        }
    }
}
