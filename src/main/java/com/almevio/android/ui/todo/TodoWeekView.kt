package com.almevio.android.ui.todo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.viewmodel.TodoViewModel
import java.util.Calendar
import java.util.Date

/**
 * 待办周视图
 * 支持卡片视图、列表视图、甘特图三种模式
 */
@Composable
fun TodoWeekView(
    todos: List<Todo>,
    selectedDate: Date = Date(),
    weekViewMode: TodoViewModel.WeekViewMode = TodoViewModel.WeekViewMode.CARD,
    selectedTheme: String = "default",
    onDateChange: (Date) -> Unit = {},
    onViewModeChange: (TodoViewModel.WeekViewMode) -> Unit = {},
    onTodoClick: (Todo) -> Unit,
    onStatusToggle: (Todo) -> Unit,
    onTodoDrop: (Todo, String, TodoStatus) -> Unit = { _, _, _ -> },
    modifier: Modifier = Modifier
) {
    // Stacks the navigation bar above the mode-specific body. `WeekNavigationBar` emits its own
    // divider as a sibling, so it has to sit inside a vertical container like this one.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Both chevron handlers copy `selectedDate` into a fresh Calendar and shift it by exactly
        // one week, so `selectedDate` itself is never changed. "本周" sends the current moment
        // instead. Any day inside the target week works, because the header recomputes the Monday
        // from whatever date comes back.
        WeekNavigationBar(
            selectedDate = selectedDate,
            weekViewMode = weekViewMode,
            onPreviousWeek = {
                val cal = Calendar.getInstance()
                cal.time = selectedDate
                cal.add(Calendar.WEEK_OF_YEAR, -1)
                onDateChange(cal.time)
            },
            onNextWeek = {
                val cal = Calendar.getInstance()
                cal.time = selectedDate
                cal.add(Calendar.WEEK_OF_YEAR, 1)
                onDateChange(cal.time)
            },
            onThisWeek = { onDateChange(Date()) },
            onViewModeChange = onViewModeChange
        )

        when (weekViewMode) {
            TodoViewModel.WeekViewMode.LIST -> {
                // The 80dp bottom padding leaves empty space under the last row, so the list can
                // scroll past its final item.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 6.dp, bottom = 80.dp)
                ) {
                    items(todos, key = { it.id ?: it.hashCode() }) { todo ->
                        WeekTodoListItem(
                            todo = todo,
                            onClick = { onTodoClick(todo) },
                            onStatusToggle = { onStatusToggle(todo) }
                        )
                    }
                }
            }
            TodoViewModel.WeekViewMode.CARD -> {
                // Two fixed columns in a staggered grid let cards of different heights pack
                // tightly instead of lining up by row. The same key rule as the list branch
                // applies here.
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(2),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 14.dp),
                    contentPadding = PaddingValues(top = 10.dp, bottom = 80.dp),
                    verticalItemSpacing = 10.dp,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(todos, key = { it.id ?: it.hashCode() }) { todo ->
                        WeekTodoCard(
                            todo = todo,
                            theme = selectedTheme,
                            onClick = { onTodoClick(todo) },
                            onStatusToggle = { onStatusToggle(todo) }
                        )
                    }
                }
            }
            TodoViewModel.WeekViewMode.GANTT -> {
                // Only this branch receives `onTodoDrop`; the list and card modes do not forward
                // it.
                TodoWeekGanttView(
                    todos = todos,
                    selectedDate = selectedDate,
                    onTodoClick = onTodoClick,
                    onTodoDrop = onTodoDrop
                )
            }
        }
    }
}

@Composable
fun WeekNavigationBar(
    selectedDate: Date,
    weekViewMode: TodoViewModel.WeekViewMode,
    onPreviousWeek: () -> Unit,
    onNextWeek: () -> Unit,
    onThisWeek: () -> Unit,
    onViewModeChange: (TodoViewModel.WeekViewMode) -> Unit
) {
    // Compute week range
    val cal = Calendar.getInstance()
    // Works on a Calendar copy of the selected date; `cal` is moved twice below to get both ends
    // of the week.
    cal.time = selectedDate
    val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
    // Calendar numbers SUNDAY=1 and MONDAY=2, so MONDAY - dayOfWeek steps back to the Monday
    // before. Sunday is treated as the last day of a Monday-based week. Examples: Wednesday (4)
    // gives -2, and Sunday gives -6 instead of +1.
    val diff = if (dayOfWeek == Calendar.SUNDAY) -6 else Calendar.MONDAY - dayOfWeek
    cal.add(Calendar.DAY_OF_MONTH, diff)
    // Copies the instant out before the next `add`, because `cal` keeps being moved. For a Sunday
    // the 10th this gives the 4th, and `end` below becomes the 10th.
    val start = Date(cal.timeInMillis)
    cal.add(Calendar.DAY_OF_MONTH, 6)
    val end = Date(cal.timeInMillis)
    // Formats both ends as month and day only, so a week that crosses a year boundary shows no
    // year.
    val sdf = java.text.SimpleDateFormat("M月d日", java.util.Locale.CHINA)
    val weekRange = "${sdf.format(start)} - ${sdf.format(end)}"

    // Check if this is the current week
    val nowCal = Calendar.getInstance()
    // Repeats the same Monday computation for today, so both sides of the comparison use identical
    // week rules.
    val nowDow = nowCal.get(Calendar.DAY_OF_WEEK)
    val nowDiff = if (nowDow == Calendar.SUNDAY) -6 else Calendar.MONDAY - nowDow
    nowCal.add(Calendar.DAY_OF_MONTH, nowDiff)
    // Compares the two Mondays as yyyy-MM-dd strings rather than as instants. `start` keeps the
    // selected date's time of day and `nowCal` keeps the current time, so a direct Date comparison
    // would almost never match.
    val isCurrentWeek = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
        .format(start) == java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
        .format(nowCal.time)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // Row 1: Week range + view mode switch
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows the Monday–Sunday range derived above, e.g. "6月3日 - 6月9日".
            Text(
                text = weekRange,
                fontSize = 15.sp,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each mode button only reports its mode. The icon tints primary when it matches
                // `weekViewMode`, so the highlight follows the mode passed in, not the last tap.
                androidx.compose.material3.IconButton(
                    onClick = { onViewModeChange(TodoViewModel.WeekViewMode.LIST) },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.List,
                        contentDescription = "列表视图",
                        tint = if (weekViewMode == TodoViewModel.WeekViewMode.LIST) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                androidx.compose.material3.IconButton(
                    onClick = { onViewModeChange(TodoViewModel.WeekViewMode.CARD) },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.Dashboard,
                        contentDescription = "卡片视图",
                        tint = if (weekViewMode == TodoViewModel.WeekViewMode.CARD) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                androidx.compose.material3.IconButton(
                    onClick = { onViewModeChange(TodoViewModel.WeekViewMode.GANTT) },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.TableChart,
                        contentDescription = "甘特图视图",
                        tint = if (weekViewMode == TodoViewModel.WeekViewMode.GANTT) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // Row 2: Prev/Next navigation + "本周" button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            androidx.compose.material3.IconButton(
                onClick = onPreviousWeek,
                modifier = Modifier.size(32.dp)
            ) {
                Icon(Icons.Default.ChevronLeft, contentDescription = "上一周")
            }

            // The jump-to-current-week button appears only while another week is shown.
            if (!isCurrentWeek) {
                androidx.compose.material3.Button(
                    onClick = onThisWeek,
                    modifier = Modifier.height(32.dp),
                    colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
                ) {
                    Text("本周", fontSize = 12.sp)
                }
            } else {
                // In the current week a fixed 60dp spacer takes the middle slot, so the row still
                // has three children under SpaceBetween.
                Spacer(modifier = Modifier.width(60.dp))
            }

            androidx.compose.material3.IconButton(
                onClick = onNextWeek,
                modifier = Modifier.size(32.dp)
            ) {
                Icon(Icons.Default.ChevronRight, contentDescription = "下一周")
            }
        }
    }

    // Emitted after the Column, at the caller's level, so it lands below the bar only when the
    // caller lays out vertically.
    Divider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
    )
}

@Composable
fun WeekTodoCard(
    todo: Todo,
    theme: String = "default",
    onClick: () -> Unit,
    onStatusToggle: () -> Unit
) {
    val isCompleted = todo.status == TodoStatus.COMPLETED
    val isCancelled = todo.status == TodoStatus.CANCELLED
    val isCompletedOrCancelled = isCompleted || isCancelled
    val bgColor = getThemeBackgroundColor(theme, todo.noteColor)
    val borderColor = getThemeBorderColor(theme, todo.noteColor)
    val textColor = getThemeTextColor(theme)
    val secondaryTextColor = getThemeSecondaryColor(theme)
    // "neon-night" switches the tag colour and the unchecked toggle tint to their alternate
    // values.
    val isNeonNight = theme == "neon-night"

    // The whole card is clickable for `onClick`. The status button inside handles its own taps for
    // `onStatusToggle`.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = bgColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = androidx.compose.foundation.BorderStroke(if (theme == "modern-chic") 2.dp else 0.5.dp, borderColor)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // 标题
            Text(
                text = todo.title,
                fontSize = 14.sp,
                color = if (isCompletedOrCancelled) secondaryTextColor else textColor,
                fontWeight = FontWeight.SemiBold,
                textDecoration = if (isCompletedOrCancelled) TextDecoration.LineThrough else null,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )

            // Tag
            todo.effectiveTag?.let { tag ->
                if (tag.isNotEmpty()) {
                    // Renders only when `effectiveTag` is non-null and non-empty, prefixed with
                    // '#', on a single ellipsised line.
                    Text(
                        text = "#$tag",
                        fontSize = 11.sp,
                        color = Color(if (isNeonNight) 0xFF64B5F6 else 0xFF3F51B5),
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            // 底部工具行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 状态标签
                val statusText = when (todo.status) {
                    // IN_PROGRESS, COMPLETED and CANCELLED get their own labels. Every other
                    // status, including any value added later, shows "待处理".
                    TodoStatus.IN_PROGRESS -> "进行中"
                    TodoStatus.COMPLETED -> "已完成"
                    TodoStatus.CANCELLED -> "已取消"
                    else -> "待处理"
                }
                val statusColor = when (todo.status) {
                    TodoStatus.IN_PROGRESS -> Color(0xFFFF9500)
                    TodoStatus.COMPLETED -> Color(0xFF34C759)
                    TodoStatus.CANCELLED -> Color(0xFFFF3B30)
                    else -> secondaryTextColor
                }
                Text(
                    text = statusText,
                    fontSize = 11.sp,
                    color = statusColor,
                    fontWeight = FontWeight.Medium
                )

                // 状态切换按钮
                androidx.compose.material3.IconButton(
                    onClick = onStatusToggle,
                    modifier = Modifier.size(28.dp)
                ) {
                    Icon(
                        imageVector = when {
                            isCompleted -> Icons.Default.CheckCircle
                            else -> Icons.Default.RadioButtonUnchecked
                        },
                        contentDescription = "切换完成状态",
                        modifier = Modifier.size(18.dp),
                        tint = if (isCompleted) Color(0xFF4CAF50) else if (isNeonNight) Color(0xFFBB86FF) else Color(0xFF7C6EF5)
                    )
                }
            }
        }
    }
}

@Composable
fun WeekTodoListItem(
    todo: Todo,
    onClick: () -> Unit,
    onStatusToggle: () -> Unit
) {
    // Uses the same status flags as the card, but every colour in the list row is fixed rather
    // than taken from a theme.
    val isCompleted = todo.status == TodoStatus.COMPLETED
    val isCancelled = todo.status == TodoStatus.CANCELLED
    val isCompletedOrCancelled = isCompleted || isCancelled

    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // 状态圆圈
            androidx.compose.material3.IconButton(
                onClick = onStatusToggle,
                modifier = Modifier.size(32.dp)
            ) {
                Icon(
                    imageVector = if (isCompleted) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                    contentDescription = "切换完成状态",
                    modifier = Modifier.size(22.dp),
                    tint = if (isCompleted) Color(0xFF34C759) else if (isCancelled) Color(0xFFAAAAAA) else Color(0xFFCCCCCC)
                )
            }

            // Weight 1 gives the text column all width left after the toggle button and the flag,
            // which keeps the flag pinned to the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                // Titles wrap to at most two lines here, against three on the card.
                Text(
                    text = todo.title,
                    fontSize = 15.sp,
                    color = if (isCompletedOrCancelled) Color(0xFFAAAAAA) else Color(0xFF1A1A1A),
                    fontWeight = FontWeight.Medium,
                    textDecoration = if (isCompletedOrCancelled) TextDecoration.LineThrough else null,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                // Tag + 时间信息
                val hasTag = !todo.effectiveTag.isNullOrEmpty()
                // `scheduledTime` is treated as an optional string; null and empty both count as
                // absent.
                val hasTime = !todo.scheduledTime.isNullOrEmpty()
                // The meta row is added only when there is a tag or a time, so rows without either
                // get no empty 3dp-spaced line.
                if (hasTag || hasTime) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        if (hasTag) {
                            Text(
                                text = "#${todo.effectiveTag}",
                                fontSize = 12.sp,
                                color = Color(0xFF3F51B5),
                                fontWeight = FontWeight.Medium
                            )
                        }
                        if (hasTime) {
                            // The `?: ""` fallback only satisfies the nullable type, since
                            // `hasTime` already guarantees a non-empty value here.
                            Text(
                                text = todo.scheduledTime ?: "",
                                fontSize = 12.sp,
                                color = Color(0xFFAAAAAA)
                            )
                        }
                    }
                }
            }

            // 优先级标记
            todo.priority?.let { p ->
                if (p <= 3) {
                    // A flag is drawn only for priority ≤ 3; null or 4 and above draw nothing.
                    // Priorities 1 and 2 get their own tints, and 3 or any value below 1 gets the
                    // third one.
                    Icon(
                        Icons.Default.Flag,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = when (p) {
                            1 -> Color(0xFFF44336)
                            2 -> Color(0xFFFF9800)
                            else -> Color(0xFFFFEB3B)
                        }
                    )
                }
            }
        }

        // The 58dp start inset is 16dp row padding + 32dp toggle button + 10dp spacing, so the
        // divider starts under the title text rather than under the icon.
        Divider(
            modifier = Modifier.padding(start = 58.dp, end = 16.dp),
            color = Color(0xFFF0F0F0)
        )
    }
}
