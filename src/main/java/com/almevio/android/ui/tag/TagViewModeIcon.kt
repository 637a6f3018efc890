/*
 * Composable icon for the view-mode toggle that shows the mode a tap would switch to. viewMode is
 * a plain value, not state, so a new instance is needed to change the icon.
 */
package com.almevio.android.ui.tag

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatListBulleted
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * 视图模式图标（根据当前模式显示不同图标）
 */
internal class TagViewModeIcon(
    private val viewMode: TagViewMode
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // LIST mode shows the grid icon to offer the card view; CARD mode shows the bulleted-list
        // icon to offer the list view.
        val icon = if (viewMode == TagViewMode.LIST) {
            Icons.Default.GridView
        } else {
            Icons.Default.FormatListBulleted
        }

        val contentDescription = if (viewMode == TagViewMode.LIST) {
            "切换卡片视图"
        } else {
            "切换列表视图"
        }

        // The primary color marks that card view is active; list view keeps the neutral onSurface
        // color.
        val tint = if (viewMode == TagViewMode.CARD) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurface
        }

        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = tint
        )
    }
}
