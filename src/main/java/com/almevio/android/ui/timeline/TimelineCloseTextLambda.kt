/*
 * Draws a lone close-mark glyph as 20 sp text in the theme's muted on-surface colour.
 */
package com.almevio.android.ui.timeline

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun TimelineCloseTextLambda() {
    // The colour comes from the enclosing MaterialTheme, so the glyph follows whatever colour
    // scheme is active.
    Text(
        text = "✕",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 20.sp,
    )
}
