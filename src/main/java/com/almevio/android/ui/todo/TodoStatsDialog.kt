/*
 * Statistics of the todos the screen shows: counts per status and the completion rate.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus

@Composable
fun TodoStatsDialog(onDismiss: () -> Unit, todos: List<Todo>) {
    val stats = remember(todos) {
        val total = todos.size
        val completed = todos.count { it.safeStatus == TodoStatus.COMPLETED }
        TodoStatistics(
            total = total,
            pending = todos.count { it.safeStatus == TodoStatus.PENDING },
            inProgress = todos.count { it.safeStatus == TodoStatus.IN_PROGRESS },
            completed = completed,
            cancelled = todos.count { it.safeStatus == TodoStatus.CANCELLED },
            completionRate = if (total == 0) 0 else completed * 100 / total
        )
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("待办统计") },
        text = {
            Column {
                listOf(
                    "总数" to stats.total,
                    "待办" to stats.pending,
                    "进行中" to stats.inProgress,
                    "已完成" to stats.completed,
                    "已取消" to stats.cancelled
                ).forEach { (label, count) ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(label)
                        Text("$count")
                    }
                }
                Text("完成率 ${stats.completionRate}%")
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } }
    )
}
