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

/** 事件编辑抽屉：状态选择 */
internal class StatusField(private val status: MutableState<String>) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text("状态", modifier = Modifier.padding(bottom = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        // remember keyed on status keeps one StatusChange per state object, so the chips get a
        // stable callback across recompositions.
        TodoStatusChips(status.value, remember(status) { StatusChange(status) })
    }
}
