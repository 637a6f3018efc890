/*
 * Draws the secondary skip-login label in the theme's muted color, taking a RowScope so it fits
 * button content.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 次级按钮 — 暂不登录，先看看
 */
internal object SkipLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Only the color is set here, so the font size and style come from the enclosing
        // LocalTextStyle.
        Text(
            text = "暂不登录，先看看",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
