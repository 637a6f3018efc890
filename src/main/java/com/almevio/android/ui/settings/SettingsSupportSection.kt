/*
 * Draws the support group as three rows: help, privacy policy and about. Faint dividers, inset
 * 16dp on each side, separate the rows. Help and about forward taps to the caller's navigation
 * callbacks, while the privacy row opens an external web page through the UriHandler.
 */
package com.almevio.android.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.theme.danger

/**
 * 支持与帮助部分
 */
private class SettingsSupportSection(
    val onNavigateToHelp: () -> Unit,
    val onNavigateToAbout: () -> Unit,
    val uriHandler: UriHandler
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        SettingsItem(
            icon = "❓",
            iconColor = Color(0xFF06B6D4),
            title = "使用帮助",
            subtitle = "了解如何更好地使用 替码",
            showArrow = true,
            onClick = onNavigateToHelp
        )
        Divider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Color.LightGray.copy(alpha = 0.3f)
        )
        // The lambda defers the call to openUri until the user taps the row, so composing the row
        // does not open anything.
        SettingsItem(
            icon = "🔒",
            iconColor = Color(0xFF64748B),
            title = "隐私政策",
            subtitle = "了解我们如何收集和使用您的数据",
            showArrow = true,
            onClick = { uriHandler.openUri("https://privacy.example/almevio-privacy/") }
        )
        Divider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Color.LightGray.copy(alpha = 0.3f)
        )
        // The heart icon is tinted with the theme's danger color instead of a literal color.
        SettingsItem(
            icon = "❤️",
            iconColor = danger,
            title = "关于 替码",
            subtitle = "了解我们的理念和故事",
            showArrow = true,
            onClick = onNavigateToAbout
        )
    }
}
