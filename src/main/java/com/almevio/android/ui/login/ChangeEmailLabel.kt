/*
 * Draws the change-email label for a text button at 12sp.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * 文字按钮 — 换个邮箱
 */
internal object ChangeEmailLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Only the font size is overridden; the color and other attributes still come from the
        // enclosing context.
        Text(
            text = "换个邮箱",
            fontSize = 12.sp
        )
    }
}
