/*
 * Shows the repeat end date in a row, followed by a small chevron. An empty value means there is
 * no end date, so a fixed placeholder text is shown instead.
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
internal fun RowScope.RepeatEndDateValue(repeatEndDate: MutableState<String>) {
    Text(
        repeatEndDate.value.ifEmpty { "永不结束" },
        fontSize = 14.sp,
        color = if (repeatEndDate.value.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant
        else MaterialTheme.colorScheme.onSurface
    )
    Spacer(modifier = Modifier.width(2.dp))
    // The chevron has no content description, so accessibility services skip it as decorative.
    Icon(
        Icons.Default.ChevronRight,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
