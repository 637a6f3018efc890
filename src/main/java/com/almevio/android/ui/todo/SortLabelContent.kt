/*
 * Draws a sort indicator as a swap icon stacked above a tiny one-line label. Both are tinted with
 * the theme's primary color when the sort is not the default.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SortLabelContent(private val sortLabel: String, private val isNonDefault: Boolean) {
    @Composable
    fun Content() {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier
        ) {
            // The icon's content description embeds the label text, and with the default sort its
            // tint falls back to the surrounding content color.
            Icon(
                Icons.Default.SwapVert,
                contentDescription = "排序：$sortLabel",
                modifier = Modifier.size(20.dp),
                tint = if (isNonDefault) MaterialTheme.colorScheme.primary
                       else LocalContentColor.current
            )
            // At 8 sp and one line the label stays compact under the icon, and the default sort
            // uses onSurfaceVariant rather than the icon's inherited color.
            Text(
                sortLabel,
                color = if (isNonDefault) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 8.sp,
                maxLines = 1
            )
        }
    }
}
