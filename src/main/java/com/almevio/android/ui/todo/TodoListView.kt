package com.almevio.android.ui.todo

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import kotlin.Pair
import kotlin.to

// MARK: - Todo 列表视图

@Composable
fun TodoListView(
    todos: List<Todo>,
    isEditMode: Boolean = false,
    addingSubtaskTo: Int? = null,
    subtaskTitle: String = "",
    onSubtaskTitleChange: (String) -> Unit = {},
    onTodoClick: (Todo) -> Unit,
    onStatusToggle: (Todo) -> Unit,
    onDelete: (Todo) -> Unit = {},
    onAddSubtask: (Todo) -> Unit = {},
    onSaveSubtask: (Todo) -> Unit = {},
    onCancelSubtask: () -> Unit = {},
    onFocusClick: ((Todo) -> Unit)? = null,
    onPostpone: ((Todo, String) -> Unit)? = null,
    showDate: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The 80dp bottom content padding lets the last card scroll up that far from the bottom edge.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 80.dp)
    ) {
        items(todos, key = { it.id ?: it.hashCode() }) { todo ->
            TodoListItemWithChildren(
                todo = todo,
                level = 0,
                addingSubtaskTo = addingSubtaskTo,
                subtaskTitle = subtaskTitle,
                onSubtaskTitleChange = onSubtaskTitleChange,
                onEdit = onTodoClick,
                onStatusToggle = onStatusToggle,
                onDelete = onDelete,
                onAddSubtask = onAddSubtask,
                onSaveSubtask = onSaveSubtask,
                onCancelSubtask = onCancelSubtask,
                onFocusClick = onFocusClick,
                onPostpone = onPostpone,
                showDate = showDate
            )
        }
    }
}

// MARK: - 递归渲染嵌套子任务

@Composable
internal fun TodoListItemWithChildren(
    todo: Todo,
    level: Int,
    addingSubtaskTo: Int?,
    subtaskTitle: String,
    onSubtaskTitleChange: (String) -> Unit,
    onEdit: (Todo) -> Unit,
    onStatusToggle: (Todo) -> Unit,
    onDelete: (Todo) -> Unit,
    onAddSubtask: (Todo) -> Unit,
    onSaveSubtask: (Todo) -> Unit,
    onCancelSubtask: () -> Unit,
    onFocusClick: ((Todo) -> Unit)? = null,
    onPostpone: ((Todo, String) -> Unit)? = null,
    showDate: Boolean = false
) {
    Column(modifier = Modifier) {
        TodoListItem(
            todo = todo,
            level = level,
            onEdit = onEdit,
            onStatusToggle = onStatusToggle,
            onDelete = onDelete,
            onAddSubtask = onAddSubtask,
            onFocusClick = onFocusClick,
            onPostpone = onPostpone,
            showDate = showDate
        )

        // 编辑内联子任务输入行
        if (addingSubtaskTo != null && addingSubtaskTo == todo.id) {
            SubtaskInputRow(
                level = level,
                subtaskTitle = subtaskTitle,
                onSubtaskTitleChange = onSubtaskTitleChange,
                onSave = { onSaveSubtask(todo) },
                onCancel = onCancelSubtask
            )
        }

        // 递归渲染子任务
        todo.children?.forEach { child ->
            TodoListItemWithChildren(
                todo = child,
                level = level + 1,
                addingSubtaskTo = addingSubtaskTo,
                subtaskTitle = subtaskTitle,
                onSubtaskTitleChange = onSubtaskTitleChange,
                onEdit = onEdit,
                onStatusToggle = onStatusToggle,
                onDelete = onDelete,
                onAddSubtask = {},
                onSaveSubtask = onSaveSubtask,
                onCancelSubtask = onCancelSubtask,
                onFocusClick = onFocusClick,
                onPostpone = onPostpone,
                showDate = showDate
            )
        }
    }
}

// MARK: - Todo 列表项

@Composable
private fun TodoListItem(
    todo: Todo,
    level: Int,
    onEdit: (Todo) -> Unit,
    onStatusToggle: (Todo) -> Unit,
    onDelete: (Todo) -> Unit,
    onAddSubtask: (Todo) -> Unit,
    onFocusClick: ((Todo) -> Unit)? = null,
    onPostpone: ((Todo, String) -> Unit)? = null,
    showDate: Boolean = false
) {
    // Each nesting level shifts the row 20dp to the right. At level 2 that is 40dp, so the row
    // starts at 14 + 40 = 54dp.
    val indent = (level * 20).dp
    // The menu-open flag belongs to this card alone. It is remembered only while the card stays in
    // composition and, unlike the subtask state, is not hoisted.
    var showPostponeMenu by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 14.dp + indent, end = 14.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 层级指示线
        if (level > 0) {
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .height(65.dp)
                    .background(Color(0xFFE0E0E0))
            )
            Spacer(modifier = Modifier.width(13.dp))
        }

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onEdit(todo) },
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            border = BorderStroke(0.5.dp, Color(0xFFE0E0E0))
        ) {
            // This row holds the status bar, the main text column and the trailing buttons. The
            // column's weight of 1f lets it take whatever width the 36dp buttons leave. The thin
            // left bar shows the status color and is its own tap target for onStatusToggle,
            // separate from the card's edit tap.
            Row(
                modifier = Modifier
                    .padding(horizontal = 10.dp, vertical = 6.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 状态指示条
                Box(
                    modifier = Modifier
                        .width(3.dp)
                        .height(50.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(getStatusColor(todo.safeStatus))
                        .clickable { onStatusToggle(todo) }
                )

                Spacer(modifier = Modifier.width(10.dp))

                // 主内容
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp)
                ) {
                    // 标题行（含象限旗帜）
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        val flagColor = getEisenhowerFlagColor(todo.priority, todo.isImportant)
                        if (flagColor != null) {
                            Icon(
                                Icons.Default.Flag,
                                contentDescription = null,
                                modifier = Modifier.size(10.dp),
                                tint = flagColor
                            )
                        }

                        Text(
                            text = todo.title,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            color = if (todo.safeStatus == TodoStatus.COMPLETED)
                                MaterialTheme.colorScheme.onSurfaceVariant
                            else
                                MaterialTheme.colorScheme.onSurface,
                            textDecoration = if (todo.safeStatus == TodoStatus.COMPLETED)
                                TextDecoration.LineThrough
                            else null,
                            modifier = Modifier.weight(1f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )

                        // 日期
                        if (showDate && todo.createdAt != null && todo.createdAt.isNotEmpty()) {
                            // The date shows only when the caller sets showDate and createdAt is
                            // non-empty. formatInboxDate renders it as a time for today and as a
                            // date otherwise.
                            Text(
                                text = formatInboxDate(todo.createdAt),
                                fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }

                    // 描述（单行）
                    if (todo.description != null && todo.description.isNotEmpty()) {
                        // The description shows only when it is non-null and non-empty, and it is
                        // cut to one line.
                        Text(
                            text = todo.description,
                            fontSize = 12.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }

                    // 底部元信息行
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The status label always shows. The tag and the duration follow it, and
                        // each is preceded by a dot separator only when present.
                        Text(
                            text = todo.safeStatus.displayName,
                            fontSize = 11.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )

                        val tag = todo.effectiveTag
                        // A null or empty tag shows nothing, not even its separator.
                        if (tag != null && tag.isNotEmpty()) {
                            Text(text = "·", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(
                                text = "#${todo.effectiveTag}",
                                fontSize = 11.sp,
                                color = Color(0xFF3F51B5),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        // A null estimate counts as 0.0, so only a positive estimate is shown. The
                        // !! below depends on this check.
                        if ((todo.estimatedTime ?: 0.0) > 0) {
                            Text(text = "·", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(
                                text = formatTime(todo.estimatedTime!!),
                                fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }

                // 添加子任务按钮
                if (level == 0) {
                    // Only top-level cards get the add-subtask button. A nested card could not use
                    // it anyway, since it receives a no-op callback.
                    IconButton(
                        onClick = { onAddSubtask(todo) },
                        modifier = Modifier.size(36.dp)
                    ) {
                        Icon(
                            Icons.Default.AddCircleOutline,
                            contentDescription = "添加子任务",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }

                // 专注模式按钮（pending 或 in_progress 状态）
                if (onFocusClick != null && !todo.taskDate.isNullOrEmpty() && (todo.safeStatus == com.almevio.android.data.model.TodoStatus.PENDING || todo.safeStatus == com.almevio.android.data.model.TodoStatus.IN_PROGRESS)) {
                    IconButton(
                        onClick = { onFocusClick(todo) },
                        modifier = Modifier.size(36.dp)
                    ) {
                        Icon(
                            Icons.Default.Timer,
                            contentDescription = "专注模式",
                            tint = Color(0xFF3F51B5),
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }

                // 顺延按钮（有 taskDate 且 pending 或 in_progress）
                if (onPostpone != null && !todo.taskDate.isNullOrEmpty() && (todo.safeStatus == com.almevio.android.data.model.TodoStatus.PENDING || todo.safeStatus == com.almevio.android.data.model.TodoStatus.IN_PROGRESS)) {
                    // Uses the same three conditions as the focus button, but with onPostpone. The
                    // Box anchors the dropdown to the icon button.
                    Box {
                        IconButton(
                            onClick = { showPostponeMenu = true },
                            modifier = Modifier.size(36.dp)
                        ) {
                            Icon(
                                Icons.Default.Schedule,
                                contentDescription = "顺延",
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                        DropdownMenu(
                            expanded = showPostponeMenu,
                            onDismissRequest = { showPostponeMenu = false }
                        ) {
                            buildPostponeOptions(todo.taskDate).forEach { (label, date) ->
                                DropdownMenuItem(
                                    text = { Text(label) },
                                    onClick = {
                                        showPostponeMenu = false
                                        onPostpone(todo, date)
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// MARK: - 内联子任务输入行

@Composable
private fun SubtaskInputRow(
    level: Int,
    subtaskTitle: String,
    onSubtaskTitleChange: (String) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit
) {
    // Uses the same 20dp-per-level indent as the parent card, so the input lines up under it.
    val indent = (level * 20).dp

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 14.dp + indent, end = 14.dp, top = 0.dp, bottom = 4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // This guide line is drawn at every level, including 0. The card's guide line appears only
        // when the card is nested.
        Box(
            modifier = Modifier
                .width(2.dp)
                .height(50.dp)
                .background(Color(0xFFE0E0E0))
        )
        Spacer(modifier = Modifier.width(13.dp))

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
            ),
            border = BorderStroke(1.dp, Color(0xFF3F51B5).copy(alpha = 0.5f))
        ) {
            Column(modifier = Modifier) {
                // The field is controlled: its text lives in the caller's subtaskTitle, and every
                // keystroke goes out through onSubtaskTitleChange. Transparent container and
                // indicator colors let it blend into the card.
                TextField(
                    value = subtaskTitle,
                    onValueChange = onSubtaskTitleChange,
                    placeholder = { Text("输入子任务标题...", fontSize = 13.sp) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = LocalTextStyle.current.copy(fontSize = 14.sp),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        unfocusedContainerColor = Color.Transparent,
                        focusedContainerColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent
                    )
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both buttons only call back. Clearing the title and hiding this row are left
                    // to the caller.
                    TextButton(
                        onClick = onCancel,
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                    ) {
                        Text("取消", fontSize = 12.sp)
                    }
                    Spacer(modifier = Modifier.width(4.dp))
                    // Save stays disabled while the title is empty or only whitespace, so this
                    // button never triggers onSave with such a title.
                    Button(
                        onClick = onSave,
                        enabled = subtaskTitle.isNotBlank(),
                        modifier = Modifier.height(32.dp),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)
                    ) {
                        Text("添加", fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

// MARK: - 辅助函数

internal fun buildPostponeOptions(currentTaskDate: String): List<Pair<String, String>> {
    // Dates are built as yyyy-MM-dd in the device's default time zone. currentTaskDate must use
    // the same format for the equality checks below to match.
    val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
    val cal = java.util.Calendar.getInstance()
    val options = mutableListOf<Pair<String, String>>()

    // 顺延到明天
    cal.time = java.util.Date()
    // The calendar is reset to now before each option, so the day offsets never accumulate.
    cal.add(java.util.Calendar.DAY_OF_YEAR, 1)
    val tomorrow = sdf.format(cal.time)
    // An option equal to the current task date is dropped, since postponing to that same day would
    // change nothing.
    if (tomorrow != currentTaskDate) options.add("顺延到明天" to tomorrow)

    // 顺延到后天
    cal.time = java.util.Date()
    cal.add(java.util.Calendar.DAY_OF_YEAR, 2)
    val dayAfter = sdf.format(cal.time)
    if (dayAfter != currentTaskDate) options.add("顺延到后天" to dayAfter)

    // 顺延到下周一
    cal.time = java.util.Date()
    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Monday is 2.
    val dayOfWeek = cal.get(java.util.Calendar.DAY_OF_WEEK)
    // Days until the coming Monday. On a Wednesday (4) this is (2 - 4 + 7) % 7 = 5. On a Sunday
    // (1) it is 1.
    var daysToMon = (2 - dayOfWeek + 7) % 7
    // On a Monday the formula gives 0. It is raised to 7, which means the following week's Monday.
    if (daysToMon == 0) daysToMon = 7
    cal.add(java.util.Calendar.DAY_OF_YEAR, daysToMon)
    val nextMon = sdf.format(cal.time)
    // Next Monday is compared only with the task date, not with the other options. On a Sunday it
    // equals tomorrow, so two entries then carry the same date.
    if (nextMon != currentTaskDate) options.add("顺延到下周一" to nextMon)

    // Tomorrow and the day after always differ, so at most one of them is dropped and the list is
    // never empty.
    return options
}

/**
 * PENDING and CANCELLED map to the same color, so the status bar alone cannot tell them apart.
 * IN_PROGRESS and COMPLETED each get their own color.
 */
private fun getStatusColor(status: com.almevio.android.data.model.TodoStatus): Color = when (status) {
    com.almevio.android.data.model.TodoStatus.PENDING -> Color(0xFFBDBDBD)
    com.almevio.android.data.model.TodoStatus.IN_PROGRESS -> Color(0xFFFF9800)
    com.almevio.android.data.model.TodoStatus.COMPLETED -> Color(0xFF2196F3)
    com.almevio.android.data.model.TodoStatus.CANCELLED -> Color(0xFFBDBDBD)
}

/**
 * Maps importance and priority to a flag color. Important with priority 1, important only, and
 * priority 1 only each get a distinct color. Anything else returns null, which means no flag. A
 * null isImportant counts as false, and any priority other than 1, including null, counts as
 * unset.
 */
private fun getEisenhowerFlagColor(priority: Int?, isImportant: Boolean?): Color? {
    val important = isImportant ?: false
    return when {
        important && priority == 1 -> Color(0xFFF44336)
        important -> Color(0xFFFF9800)
        priority == 1 -> Color(0xFF2196F3)
        else -> null
    }
}

/**
 * Expects an ISO-8601 timestamp with milliseconds and a literal Z, parsed as UTC. When parse
 * throws, as it does for a string that does not match the full pattern, the catch returns the
 * first ten characters.
 */
private fun formatInboxDate(isoStr: String): String {
    return try {
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
        sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
        val date = sdf.parse(isoStr) ?: java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            .parse(isoStr.take(10)) ?: return isoStr.take(10)
        // Despite its name, today is set to the parsed date, while todayDay holds the current
        // time. Both use the default time zone.
        val today = java.util.Calendar.getInstance()
        val todayDay = java.util.Calendar.getInstance()
        today.time = date
        // Matching year and day of year means the timestamp falls on today in local time, so it
        // shows as a local HH:mm time. Otherwise it shows as a local year/month/day date without
        // zero padding.
        if (today.get(java.util.Calendar.YEAR) == todayDay.get(java.util.Calendar.YEAR) &&
            today.get(java.util.Calendar.DAY_OF_YEAR) == todayDay.get(java.util.Calendar.DAY_OF_YEAR)
        ) {
            java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).also {
                it.timeZone = java.util.TimeZone.getDefault()
            }.format(date)
        } else {
            java.text.SimpleDateFormat("yyyy/M/d", java.util.Locale.getDefault()).also {
                it.timeZone = java.util.TimeZone.getDefault()
            }.format(date)
        }
    } catch (_: Exception) {
        isoStr.take(10)
    }
}

/**
 * Values under one hour are shown as whole minutes, so 0.25 becomes 15分. From one hour up, hours
 * are shown with one decimal, so 1.5 becomes 1.5h. String.format uses the default locale, so the
 * decimal separator can vary.
 */
private fun formatTime(hours: Double): String = when {
    hours < 1 -> String.format("%.0f分", hours * 60)
    else -> String.format("%.1fh", hours)
}
