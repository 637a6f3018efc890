/*
 * Draws the move-to-top icon as a composable slot, tinted with the scheme's primary color.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VerticalAlignTop
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class MoveToTopIcon(private val colors: ColorScheme) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.Outlined.VerticalAlignTop,
            "移到顶部",
            Modifier.size(miniDp(30)),
            tint = colors.primary
        )
    }
}
