package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The callback is remembered per state object, so recompositions reuse one lambda unless a
 * different MutableState is passed in.
 */
fun statusFieldContent(status: MutableState<String>): @Composable ColumnScope.() -> Unit = {
    Text(
        text = "状态",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
        modifier = Modifier.padding(bottom = 8.dp)
    )
    TodoStatusChips(
        status.value,
        remember(status) { { newStatus: String -> status.value = newStatus } }
    )
}
