/*
 * Draws a back-arrow button that calls onBack when clicked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun MobileInsightsBackButton(onBack: () -> Unit) {
    // The arrow is a text glyph in titleMedium style, not an icon resource.
    IconButton(onClick = onBack, content = {
        Text("←", style = MaterialTheme.typography.titleMedium)
    })
}
