/*
 * Draws the filled delete-outline icon at 20dp, and accessibility services announce it as "移除"
 * (remove).
 */
package com.almevio.android.ui.account

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val RemoveIcon = @Composable {
    // A fixed tint replaces the LocalContentColor default, so the icon keeps one color whatever
    // the theme.
    Icon(Icons.Default.DeleteOutline, contentDescription = "移除", modifier = Modifier.size(20.dp), tint = Color(0xFFBBBBBB))
}
