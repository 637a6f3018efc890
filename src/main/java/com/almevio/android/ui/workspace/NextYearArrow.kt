/*
 * Draws the next-year arrow glyph and reads the shared year state during composition, so its color
 * recomposes whenever the selected year changes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 年度弹窗下一年按钮（›）：所选年份早于当年时用主色，否则置灰。
 */
private class NextYearArrow(
    private val thisYear: Int,
    private val scheme: ColorScheme,
    private val yearState: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        // The arrow looks active only while the selection is before thisYear: with thisYear N, a
        // selection of N-1 gives primary, and N or later gives grey.
        val canGoNext = yearState.intValue < thisYear
        Text(
            "›",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            style = MaterialTheme.typography.titleMedium,
            color =
                if (canGoNext) {
                    scheme.primary
                } else {
                    // The dimmed look is onSurfaceVariant at 35% alpha; only the color changes,
                    // not the padding or style.
                    scheme.onSurfaceVariant.copy(alpha = 0.35f)
                },
        )
    }
}
