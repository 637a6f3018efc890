/*
 * Shows the password-visibility icon in a fixed grey that ignores the theme, picking glyph and
 * description from one flag.
 */
package com.almevio.android.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun CleanTextFieldPasswordIcon(
    showPassword: Boolean,
) {
    Icon(
        imageVector = if (showPassword) Icons.Default.VisibilityOff else Icons.Default.Visibility,
        contentDescription = if (showPassword) "隐藏密码" else "显示密码",
        tint = Color(0xFF999999),
    )
}
