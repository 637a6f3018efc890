/*
 * Returns composable content that draws the outlined refresh icon in the onSurfaceVariant color,
 * with an accessibility description that appends the given title to a fixed prefix.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal fun PortalFrameRefreshIcon(
    title: String,
    colors: ColorScheme,
): @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Refresh,
        contentDescription = "刷新$title",
        tint = colors.onSurfaceVariant,
    )
}
