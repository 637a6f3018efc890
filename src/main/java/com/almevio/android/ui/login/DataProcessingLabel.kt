/*
 * Draws the data-processing and third-party notice as small muted text, taking a RowScope so it
 * can be called from a button's row content.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 数据处理与第三方说明（文字按钮）
 */
internal object DataProcessingLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The color and style come from the active MaterialTheme, so the text follows theme
        // changes.
        Text(
            text = "数据处理与第三方说明",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
