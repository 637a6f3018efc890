/*
 * Draws the back-to-welcome-page label with no styling of its own.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 按钮返回（次级）
 */
internal object WelcomeLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The color and typography are inherited from the caller, such as a button's content
        // color.
        Text(
            text = "返回欢迎页"
        )
    }
}
