/*
 * Draws the outlined forum icon in a hard-coded green tint that ignores the theme.
 */
package com.almevio.android.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 论坛图标（绿色）
 */
internal object ForumIcon {
    @Composable
    operator fun invoke() {
        // A null content description makes accessibility services treat the icon as decorative, so
        // nearby text must carry the meaning.
        Icon(
            imageVector = Icons.Outlined.Forum,
            contentDescription = null,
            tint = Color(0xFF07B957)
        )
    }
}
