/*
 * Draws the trailing part of the planned-end row inside a RowScope: the formatted value or a
 * fallback label, a 2 dp gap, then a small chevron. The value is read from plannedEnd during
 * composition, so anything written there by PlannedEndChange causes this content to recompose with
 * the new text.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.PlannedEndRowContent(
    plannedEnd: MutableState<String>
) {
    // Only an empty string gets the muted onSurfaceVariant color; a non-empty value that
    // formatIsoDateTime maps to null still shows the fallback label, but in onSurface.
    Text(
        formatIsoDateTime(plannedEnd.value) ?: "未设置",
        color = if (plannedEnd.value.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
        fontSize = 14.sp
    )
    Spacer(Modifier.width(2.dp))
    Icon(
        imageVector = Icons.Default.ChevronRight,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
