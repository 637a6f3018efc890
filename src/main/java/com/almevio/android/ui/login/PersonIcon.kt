/*
 * Draws the outlined person icon in a hard-coded blue tint, independent of the theme colors.
 */
package com.almevio.android.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 人物图标（蓝色）
 */
internal object PersonIcon {
    @Composable
    operator fun invoke() {
        // With no content description, screen readers skip the icon, so any label has to come from
        // the surrounding content.
        Icon(
            imageVector = Icons.Outlined.Person,
            contentDescription = null,
            tint = Color(0xFF3878E6)
        )
    }
}
