@file:Suppress("unused")

package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$EditTodoSheetKt` {

    /**
     * Matches the creation sheet's cancel label exactly: 15 sp text in onSurfaceVariant.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
            fontSize = 15.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Uses the same color literal as the delete row below, so this action stands apart from the
     * theme-colored text around it.
     */
    internal val clearEndDateLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "清除结束日期",
            fontSize = 14.sp,
            color = androidx.compose.ui.graphics.Color(0xFFEF4444)
        )
    }

    /**
     * Emits three children into the caller's row: an 18 dp icon, a 6 dp gap and 15 sp
     * medium-weight text, all in one color. Alignment and spacing beyond that gap come from the
     * caller's row.
     */
    internal val deleteTodoLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "删除",
            modifier = Modifier.size(18.dp),
            tint = androidx.compose.ui.graphics.Color(0xFFEF4444)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "删除待办",
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            color = androidx.compose.ui.graphics.Color(0xFFEF4444)
        )
    }
}
