/*
 * Draws the outlined close icon in the theme's muted onSurfaceVariant tint, for the secondary
 * skip-login action.
 */
package com.almevio.android.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * 次级按钮图标（关闭）
 */
internal object CloseIcon {
    @Composable
    operator fun invoke() {
        // The content description uses the skip-login wording, so screen readers announce the
        // action rather than the word close.
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = "暂不登录，先看看",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
