/*
 * 输入工具栏上的图标按钮：图标、可选角标、着色与可用状态。
 */
package com.almevio.android.ui.home.components

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Draws the icon inside a badge box, so a non-null badge text sits over its corner. When the
 * button is disabled, clicks are off and the tint also drops to 40% alpha.
 */
@Composable
internal fun ToolbarIconButton(
    icon: ImageVector,
    contentDescription: String,
    tint: Color = Color.Gray,
    badge: String? = null,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    IconButton(onClick = onClick, enabled = enabled) {
        BadgedBox(badge = { if (badge != null) Badge { Text(badge) } }) {
            // Example: Color.Gray while disabled becomes gray at alpha 0.4. While enabled, the
            // caller's tint is used unchanged.
            Icon(icon, contentDescription = contentDescription, tint = if (enabled) tint else tint.copy(alpha = 0.4f))
        }
    }
}
