/*
 * 首页顶栏：菜单、标题（点按回到当天数据刷新）、加载指示、日历与通知入口、“…”菜单。
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

/**
 * The bar holds no state: each tap goes to a caller callback, and the overflow menu's open state
 * comes only from homeMenuOpen. With the default arguments, the menu never opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeTopBar(
    title: String,
    isLoading: Boolean,
    unreadCount: Int,
    onMenuClick: () -> Unit,
    onCalendarClick: () -> Unit,
    onTitleClick: () -> Unit,
    onNotificationClick: () -> Unit,
    homeMenuOpen: Boolean = false,
    onMoreClick: () -> Unit = {},
    onMenuDismiss: () -> Unit = {},
    menuContent: @Composable ColumnScope.() -> Unit = {}
) {
    TopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the title text is clickable, not the spinner beside it.
                Text(
                    text = title,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable(onClick = onTitleClick)
                )
                // The spacer is added together with the spinner, so no gap remains after loading
                // ends.
                if (isLoading) {
                    Spacer(modifier = Modifier.width(8.dp))
                    CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp, color = primary)
                }
            }
        },
        navigationIcon = {
            IconButton(onClick = onMenuClick, content = ComposableSingletonsHomeTopBar.menuIcon)
        },
        actions = {
            IconButton(onClick = onCalendarClick) {
                Icon(Icons.Default.DateRange, contentDescription = "日历", tint = primary)
            }
            IconButton(onClick = onNotificationClick) {
                // The badge slot composes nothing when unreadCount is 0 or negative. Otherwise it
                // shows the raw number, so 120 appears as '120'.
                BadgedBox(
                    badge = {
                        if (unreadCount > 0) {
                            Badge { Text("$unreadCount") }
                        }
                    }
                ) {
                    Icon(Icons.Default.Notifications, contentDescription = "通知", tint = primary)
                }
            }
            Box {
                IconButton(onClick = onMoreClick) {
                    Icon(Icons.Default.MoreVert, contentDescription = "更多", tint = primary)
                }
                // The enclosing Box anchors the menu to the more button. onMenuDismiss runs on
                // outside taps or back, and menuContent fills the menu's column.
                DropdownMenu(expanded = homeMenuOpen, onDismissRequest = onMenuDismiss, content = menuContent)
            }
        }
    )
}
