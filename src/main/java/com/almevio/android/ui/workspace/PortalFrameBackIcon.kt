/*
 * Returns composable content that draws the outlined back arrow, tinted with the scheme's
 * onSurface color and carrying a fixed accessibility description for screen readers.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal fun PortalFrameBackIcon(
    colors: ColorScheme,
): @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.ArrowBack,
        contentDescription = "返回",
        tint = colors.onSurface,
    )
}
