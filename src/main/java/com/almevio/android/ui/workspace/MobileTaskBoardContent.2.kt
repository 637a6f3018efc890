/*
 * Shows three task counters in equal-width tinted tiles: open tasks with priority 0 that are
 * undated or due by today, all tasks in progress, and today's tasks that are completed. The counts
 * are recomputed from the two lists on every recomposition. Each tile's label, colour and icon are
 * matched by position, so the three lists must stay in the same order. Until loaded is true, every
 * tile shows a dash instead of a number.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus

@Composable
fun MobileTaskStatistics(
    all: List<Todo>,
    today: List<Todo>,
    loaded: Boolean
) {
    // A task is counted only if it is open, its priority value is 0, and its date is blank or
    // sorts at or before today. The date check compares strings, so taskDate and today must
    // produce the same sortable format.
    val highPriority = all.count { MobileWorkspaceRules.open(it) && MobileWorkspaceRules.priority(it) == 0 && (MobileWorkspaceRules.taskDate(it).isBlank() || MobileWorkspaceRules.taskDate(it) <= MobileWorkspaceRules.today()) }
    // In-progress tasks are counted across all tasks, but completed ones (next line) only within
    // today's list, so the counters draw on different lists.
    val inProgress = all.count { it.safeStatus == TodoStatus.IN_PROGRESS }
    val completedToday = today.count { it.safeStatus == TodoStatus.COMPLETED }
    val items = listOf("高优先级" to highPriority, "进行中" to inProgress, "今天完成" to completedToday)

    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        items.forEachIndexed { index, (label, count) ->
            val color = listOf(Color(0xFFE5484D), Color(0xFF3E7BEA), Color(0xFF167B64))[index]
            val icon = listOf(Icons.Outlined.Flag, Icons.Outlined.Schedule, Icons.Outlined.Check)[index]
            // weight(1f) on each Surface gives the tiles equal widths, and the background is the
            // accent colour at 10% alpha.
            Surface(Modifier.weight(1f), shape = RoundedCornerShape(12.dp), color = color.copy(0.1f)) {
                Row(
                    Modifier.padding(horizontal = 9.dp, vertical = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(icon, null, Modifier.size(13.dp), tint = color)
                    Text(
                        label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Pushes the count to the tile's right edge, and the label ellipsizes if space
                    // runs short.
                    Spacer(Modifier.weight(1f))
                    // Before loading finishes, a dash is shown so that an empty list does not read
                    // as a real zero.
                    Text(
                        if (loaded) count.toString() else "—",
                        color = color,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 15.sp,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
