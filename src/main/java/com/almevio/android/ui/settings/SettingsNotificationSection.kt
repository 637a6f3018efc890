/*
 * Renders the notification settings row as a composable function object that receives a
 * ColumnScope. Tapping the row calls onNavigateToNotificationSettings, which the caller supplies.
 */
package com.almevio.android.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 通知设置Section
 */
private class SettingsNotificationSection(
    val onNavigateToNotificationSettings: () -> Unit
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        SettingsItem(
            icon = "🔔",
            iconColor = Color(0xFF6366F1),
            title = "通知",
            subtitle = "管理每日提醒时间与开关",
            showArrow = true,
            onClick = onNavigateToNotificationSettings
        )
    }
}
