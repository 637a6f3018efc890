/*
 * Renders the connections group. Calendar sync opens an in-app screen, while the messaging and
 * API-token row hands off to the caller's onConnections callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.almevio.android.ui.navigation.Screen

@Composable
fun LazyItemScope.ConnectionsItem(
    onNavigate: (Screen) -> Unit,
    onConnections: () -> Unit
) {
    PreferenceGroup("连接") {
        PreferenceRow("系统日历同步", onClick = { onNavigate(Screen.CalendarSync) })
        PreferenceRow(
            title = "微信服务号 · API 令牌",
            desc = "打开网页版设置，用同一账号登录",
            onClick = onConnections
        )
    }
}
