/*
 * Shows a small caption with the current content length next to a fixed 2000 figure.
 */
package com.almevio.android.ui.review

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ContentCountText(
    private val content: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Reads content.value during composition, so every edit recomposes the count; nothing here
        // limits input.
        Text(
            text = "${content.value.length} / 2000 字",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
