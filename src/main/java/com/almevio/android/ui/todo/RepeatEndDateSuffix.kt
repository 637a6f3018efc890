/*
 * Composable row suffix that shows the repeat end date, or a never-ends label when the date is
 * empty, followed by a small chevron. It reads the shared MutableState directly, so the row
 * recomposes whenever ClearRepeatEndDate or another writer changes the value.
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

/** 事件重复设定：重复结束时间后缀 */
internal class RepeatEndDateSuffix(private val repeatEndDate: MutableState<String>) {
    @Composable
    operator fun RowScope.invoke() {
        // An empty string means no end date, and the placeholder uses the muted variant colour so
        // it reads as unset.
        Text(
            if (repeatEndDate.value.isEmpty()) "永不结束" else repeatEndDate.value,
            color = if (repeatEndDate.value.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp
        )
        Spacer(Modifier.width(2.dp))
        // The icon has a null content description because the text beside it already names the
        // value.
        Icon(Icons.Default.ChevronRight, null, Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
