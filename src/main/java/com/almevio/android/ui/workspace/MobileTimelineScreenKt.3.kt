/*
 * Renders part of the mobile time-tracking workspace: an hour grid that places timeline blocks by
 * their start and end times, and a task sheet that either starts a new timing or shows the one
 * that is running. The grid asks MobileTimelineRules for a lane for each block so that overlapping
 * blocks sit side by side, and it maps time to height at 2 dp per minute. The sheet picks its card
 * from state.active and state.loaded. The cards keep no clock of their own and only call back with
 * start or finish, so the caller must pass a changing now for the elapsed time to move.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.TimeRecord
import java.util.Calendar
import java.util.Locale

/**
 * Draws hour rows and absolutely offset blocks in one box. Tapping a block calls onOpen, and a
 * long press opens a menu whose single action hands a TimeRecord built from the block's task and
 * start time to onRepeat.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MobileHourGrid(
    dayBase: Long,
    blocks: List<MobileTimelineItem>,
    onOpen: (MobileTimelineItem) -> Unit,
    onRepeat: (TimeRecord) -> Unit,
) {
    // Each block's interval goes through MobileTimelineRules.placements, which gives back a lane
    // index and a lane count per key. These drive the horizontal split below.
    val jobs = MobileTimelineRules.placements(blocks.map {
        MobileTimelineRules.Interval(it.key, it.start, it.end)
    })
    // The grid starts at 07:00, or earlier if a block starts before that hour. With no blocks it
    // falls back to 7.
    val first = minOf(7, blocks.minOfOrNull { Calendar.getInstance().apply { timeInMillis = it.start }.get(Calendar.HOUR_OF_DAY) } ?: 7)
    // The grid ends one hour past the latest end hour and is clamped to 21..24. An end at 22:40
    // gives 23, while no blocks give 20 + 1 = 21.
    val last = ((blocks.maxOfOrNull { Calendar.getInstance().apply { timeInMillis = it.end }.get(Calendar.HOUR_OF_DAY) } ?: 20) + 1)
        .coerceAtLeast(21)
        .coerceAtMost(24)
    // Only the hour field of dayBase is replaced, so any minutes or seconds in dayBase carry into
    // every block's top offset.
    val startedAt = Calendar.getInstance().apply {
        timeInMillis = dayBase
        set(Calendar.HOUR_OF_DAY, first)
    }.timeInMillis
    // 2 dp per minute gives 120 dp per hour, which is why the grid height and the row offsets use
    // 120.
    val pixelsPerMinute = 2.0
    // For example, first = 7 and last = 21 give 14 * 120 = 1680 dp.
    val gridHeight = (last - first) * 120
    BoxWithConstraints(Modifier.fillMaxWidth().height(gridHeight.dp)) {
        // This is the left gutter for the 44 dp hour labels. Blocks start to the right of it.
        val laneMaxWidth = 52.dp
        for (hour in first until last) {
            Row(Modifier.fillMaxWidth().offset(y = ((hour - first) * 120).dp), verticalAlignment = Alignment.CenterVertically) {
                Text(String.format(Locale.US, "%02d:00", hour), Modifier.width(44.dp), style = MaterialTheme.typography.labelSmall)
                Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = .15f))
            }
        }
        blocks.forEach { item ->
            val expanded = remember(item.key) { mutableStateOf(false) }
            // first throws if a block's key has no placement, so every block must have been in the
            // list given to placements.
            val placement = jobs.first { it.key == item.key }
            // The remaining width is shared equally between the lanes. With maxWidth 360 dp and 2
            // lanes, each lane is 154 dp, and lane 1 starts at 52 + 154 = 206 dp. The 4 dp taken
            // off the width below leaves a gap.
            val laneWidth = (maxWidth - laneMaxWidth) / placement.lanes.coerceAtLeast(1)
            // Offset in minutes from the grid start, times 2. A 09:30 start with first = 7 is 150
            // min, so 300 dp. Earlier starts are pinned to 0.
            val top = ((item.start - startedAt) / 60_000.0 * pixelsPerMinute).coerceAtLeast(0.0)
            // The height is first capped at the space left below top, then floored at 56 dp.
            // Because the floor is applied last, a 10-minute block still gets 56 dp so that its
            // two text lines fit.
            val height = ((item.end - item.start) / 60_000.0 * pixelsPerMinute).coerceAtMost(gridHeight - top).coerceAtLeast(56.0).dp
            // Only a block with no task and not running uses primaryContainer. Running blocks and
            // blocks with a task both use tertiaryContainer.
            Surface(
                Modifier.offset(laneMaxWidth + laneWidth * placement.lane, top.dp).width(laneWidth - 4.dp).height(height)
                    .combinedClickable(onLongClick = { expanded.value = true }, onClick = { onOpen(item) }),
                shape = RoundedCornerShape(10.dp),
                color = if (item.running) MaterialTheme.colorScheme.tertiaryContainer else if (item.task == null) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.tertiaryContainer
                },
            ) {
                Box(Modifier.fillMaxSize()) {
                    Column(Modifier.padding(horizontal = 8.dp, vertical = 5.dp)) {
                        Text(item.title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                        Text("开始 ${formatTimeOnly(item.start)} · 结束 ${item.end?.let(::formatTimeOnly) ?: "进行中"}", maxLines = 1, style = MaterialTheme.typography.labelSmall)
                    }
                    // The menu is anchored inside the block's box, and its open flag is remembered
                    // per item key.
                    DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                        DropdownMenuItem(text = { Text("再做一次") }, onClick = {
                            onRepeat(TimeRecord(0, item.task, "", item.start, item.start, !item.running))
                            expanded.value = false
                        })
                    }
                }
            }
        }
    }
}

/**
 * Scrollable sheet whose content depends only on the active timing and the loaded flag. Of its
 * callbacks, only start and finish reach the cards.
 */
@Composable
private fun MobileTaskSheet(state: TimeTaskWorkspaceState, now: Long, clearSelection: () -> Unit, start: (String, String, String) -> Unit, finish: () -> Unit, delete: (Long) -> Unit, update: (Long, String, String, String) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = MaterialTheme.spacing.page, vertical = MaterialTheme.spacing.xs).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.xs)) {
        val active = state.active
        // Nothing is shown before the data has loaded, so the start card never appears with empty
        // chip rows while loading.
        when {
            active == null -> {
                if (state.loaded) {
                    NoTimingCard(state.folders, state.tasks, start)
                }
            }
            else -> ActiveTimingCard(active, now, finish)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NoTimingCard(folders: List<TimeTaskFolder>, tasks: List<TimeTask>, start: (String, String, String) -> Unit) {
    // remember has no keys, so the first folder is chosen once. A later change to folders does not
    // reset the selection.
    var folderId by remember { mutableStateOf(folders.firstOrNull()?.id.orEmpty()) }
    // This is recomputed on every recomposition, so the task chips always follow the currently
    // selected folder.
    val filtered = tasks.filter { it.folderId == folderId }
    var taskId by remember { mutableStateOf(filtered.firstOrNull()?.id.orEmpty()) }
    var title by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface), elevation = CardDefaults.elevatedCardElevation(defaultElevation = MaterialTheme.elevation.resting)) {
        Column(Modifier.padding(MaterialTheme.spacing.md), verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.sm)) {
            Text("开始新记录", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.xxs)) {
                // Choosing a folder also resets the task to that folder's first task. A folder
                // without tasks leaves taskId blank, which disables the start button.
                folders.forEach { folder ->
                    FilterChip(selected = folderId == folder.id, onClick = {
                        folderId = folder.id
                        taskId = tasks.filter { it.folderId == folder.id }.firstOrNull()?.id.orEmpty()
                    }, label = { Text(folder.name, maxLines = 1, overflow = TextOverflow.Ellipsis) })
                }
            }
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.xxs)) {
                filtered.forEach { task ->
                    FilterChip(selected = taskId == task.id, onClick = { taskId = task.id }, label = { Text(task.name, maxLines = 1, overflow = TextOverflow.Ellipsis) })
                }
            }
            OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), placeholder = { Text("记录名称") }, singleLine = true)
            OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), placeholder = { Text("备注") }, minLines = 2, maxLines = 3)
            // Passes the chosen task id with the typed title and note. The button stays disabled
            // until a task is selected.
            Button(onClick = { start(taskId, title, note) }, Modifier.fillMaxWidth().height(TimeTaskWorkspaceMetrics.primaryActionHeight), enabled = taskId.isNotBlank()) { Icon(Icons.Rounded.PlayArrow, null); Spacer(Modifier.width(8.dp)); Text("开始计时") }
        }
    }
}

/**
 * Shows the running timing with a ring, its task name, its title and its elapsed time, plus a stop
 * button that calls finish.
 */
@Composable
private fun ActiveTimingCard(active: ActiveTimeTiming, now: Long, finish: () -> Unit) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)) {
        Row(Modifier.padding(MaterialTheme.spacing.md), verticalAlignment = Alignment.CenterVertically) {
            TimeTaskTimerRing(now, active.startedAt, Modifier.size(92.dp), Color.White.copy(alpha = .45f), MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(MaterialTheme.spacing.sm))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.xxs)) {
                Text(active.version.taskName, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                // A blank title is shown as a fixed placeholder label instead of an empty line.
                Text(if (active.version.title.isBlank()) "正在记录" else active.version.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The elapsed time is worked out from startedAt to the now that was passed in, so
                // it changes only when the caller recomposes with a new now.
                Text("开始 ${formatTimeOnly(active.startedAt)} · 已用 ${formatElapsed(chronologyDuration(active.startedAt, now))}", style = MaterialTheme.typography.labelSmall)
            }
            IconButton(onClick = finish, Modifier.size(TimeTaskWorkspaceMetrics.primaryActionHeight), colors = IconButtonDefaults.filledIconButtonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary)) {
                Text("停止", fontWeight = FontWeight.Bold)
            }
        }
    }
}
