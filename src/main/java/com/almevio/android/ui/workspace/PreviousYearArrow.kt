/*
 * Draws the previous-year arrow glyph as padded titleMedium text in the scheme's primary color; it
 * holds no state and handles no clicks itself.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 年度弹窗上一年按钮（‹）。 */
private class PreviousYearArrow(
    private val scheme: ColorScheme,
) {
    /**
     * The color is always primary, unlike NextYearArrow, because this arrow has no year state to
     * check.
     */
    @Composable
    operator fun invoke() {
        Text(
            "‹",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            style = MaterialTheme.typography.titleMedium,
            color = scheme.primary,
        )
    }
}
