/*
 * Draws the move-to-today icon as a composable slot, tinted with the scheme's primary color.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowCircleRight
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class MoveToTodayIcon(private val colors: ColorScheme) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.Outlined.ArrowCircleRight,
            "移到今天",
            Modifier.size(miniDp(34)),
            tint = colors.primary
        )
    }
}
