package com.almevio.android.ui.me

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.SwitchAccount
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.almevio.android.ui.navigation.Screen

@Composable
internal fun LazyItemScope.MeSectionItem(
    colors: ColorScheme,
    communityUnread: Int,
    onNavigate: (Screen) -> Unit,
    unreadCount: Int,
) {
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = colors.surface,
        border = BorderStroke(0.5.dp, colors.outlineVariant),
    ) {
        Column {
            MeRow(
                title = if (communityUnread > 0) "交流中心 · ${if (communityUnread > 99) "99+" else communityUnread} 条消息" else "交流中心",
                icon = Icons.Outlined.Forum, iconTint = Color(0xFF3E7BEA), iconBg = Color(0xFF3E7BEA).copy(alpha = 0.11f),
                onClick = { onNavigate(Screen.Community) },
            )
            MeDivider()
            MeRow(
                title = if (unreadCount > 0) "公告通知 · $unreadCount 条未读" else "公告通知",
                icon = Icons.Outlined.Campaign, iconTint = Color(0xFF5B5BD6), iconBg = Color(0xFF5B5BD6).copy(alpha = 0.11f),
                onClick = { onNavigate(Screen.Notifications) },
            )
            MeDivider()
            MeRow(
                "帮助与反馈",
                Icons.Outlined.HelpOutline, Color(0xFFC98A10), Color(0xFFC98A10).copy(alpha = 0.12f),
                { onNavigate(Screen.Help) },
            )
            MeDivider()
            MeRow(
                "关于 Timarkin",
                Icons.Outlined.Info, Color(0xFF16A3A3), Color(0xFF16A3A3).copy(alpha = 0.11f),
                { onNavigate(Screen.About) },
            )
            MeDivider()
            MeRow(
                "切换账号",
                Icons.Outlined.SwitchAccount, Color(0xFF6366F1), Color(0xFF6366F1).copy(alpha = 0.11f),
                { onNavigate(Screen.AccountSwitcher) },
            )
        }
    }
}
