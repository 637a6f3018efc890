/*
 * Draws the trailing eye icon for a password field, choosing both the image and its accessibility
 * label from whether the password is currently shown.
 */
package com.almevio.android.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class CleanTextFieldVisibilityIcon(
    private val showPassword: Boolean
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (showPassword) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (showPassword) "隐藏密码" else "显示密码",
            tint = Color(0xFF999999)
        )
    }
}
