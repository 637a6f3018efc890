/*
 * Shows the tag management and calendar sync rows inside the caller's column, with an inset faint
 * divider between them. Each row only forwards its tap to the matching navigation callback, so the
 * class holds no state. The order in which invoke makes its calls fixes the order of the rows.
 */
package com.almevio.android.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 标签管理和日历同步部分
 */
private class SettingsTagsAndCalendarSection(
    val onNavigateToTagManagement: () -> Unit,
    val onNavigateToCalendarSync: () -> Unit
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        SettingsItem(
            icon = "🏷️",
            iconColor = Color(0xFFEC4899),
            title = "标签管理",
            subtitle = "管理你的自定义标签和颜色",
            showArrow = true,
            onClick = onNavigateToTagManagement
        )
        // The divider goes only between the two rows, never after the last one.
        Divider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Color.LightGray.copy(alpha = 0.3f)
        )
        SettingsItem(
            icon = "📅",
            iconColor = Color(0xFF4CAF50),
            title = "日历同步",
            subtitle = "与 Google 日历、Outlook 等双向同步",
            showArrow = true,
            onClick = onNavigateToCalendarSync
        )
    }
}
