/*
 * Draws one group's header row. The header shows the title with a row count and a sort button when
 * several rows can be pinned. It ends with either a move-all button for overdue groups or an add
 * button. The add button passes a chosen day to onCreate. Both action buttons stay disabled while
 * state.busy holds anything.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.almevio.android.data.model.Todo

@Composable
internal fun LazyItemScope.MobileTaskGroupHeader(
    group: MobileTaskGroup,
    state: MobileTasksState,
    segment: MobileTaskSegment,
    onMoveAll: () -> Unit,
    onOrder: (List<Todo>) -> Unit,
    onCreate: (String?) -> Unit,
    day: String,
    colors: ColorScheme,
) {
    Row(Modifier.fillMaxWidth().padding(top = miniDp(14)), verticalAlignment = Alignment.CenterVertically) {
        // The count is added after two spaces only when the group has rows. A group with three
        // rows shows its title, two spaces, then 3, and an empty group shows the bare title.
        Text(
            (group.title + if (group.rows.isEmpty()) "" else "  ${group.rows.size}"),
            Modifier.weight(1f), fontSize = miniSp(29), fontWeight = FontWeight.ExtraBold
        )
        val pinned = group.rows.map { it.todo }.filter { MobileWorkspaceRules.canPin(it) }
        if (pinned.size > 1) TextButton(
            onClick = { onOrder(pinned) }, enabled = state.busy.isEmpty(),
            contentPadding = PaddingValues(6.dp)
        ) { Text("排序") }
        // An empty overdue group falls through to the add button instead of the move-all button.
        if (segment == MobileTaskSegment.OVERDUE && group.rows.isNotEmpty()) TextButton(
            onClick = onMoveAll, enabled = state.busy.isEmpty()
        ) { Text("全部移至今天") }
        else IconButton(onClick = {
            // Inbox items get no day; upcoming groups other than "更以后" use their title as the day.
            onCreate(
                when {
                    segment == MobileTaskSegment.INBOX -> null
                    segment == MobileTaskSegment.UPCOMING && group.title != "更以后" -> group.title
                    else -> day
                }
            )
        }) { Icon(Icons.Outlined.Add, "添加到${group.title}", Modifier.size(miniDp(30)), tint = colors.primary) }
    }
}
