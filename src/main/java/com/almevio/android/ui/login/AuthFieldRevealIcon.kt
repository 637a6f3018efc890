/*
 * Draws the eye icon for a password field's show/hide toggle, picking both the image and the
 * spoken label from whether the password is currently revealed.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AuthFieldRevealIcon(
    private val reveal: Boolean,
    private val colors: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        // The icon shows the action a tap will take: when revealed, the crossed-out eye and "hide
        // password" label; otherwise the open eye and "show password" label.
        Icon(
            if (reveal) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            if (reveal) "隐藏密码" else "显示密码",
            modifier = Modifier.size(18.dp),
            tint = colors.onSurfaceVariant,
        )
    }
}
