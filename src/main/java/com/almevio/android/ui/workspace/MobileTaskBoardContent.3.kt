/*
 * Renders one task row as a card for the mobile task board, with a swipe-to-reveal action strip, a
 * long-press menu, an expandable list of subtasks and a footer of quick actions. Whether the task
 * is open, editable, pinned or a recurrence template is decided by calls into
 * MobileWorkspaceRules, and those answers switch parts of the card on or off. Every change to the
 * task is passed up through callbacks, so the card holds only UI state: the swipe offset, whether
 * subtasks are expanded, whether the menu is shown, and which subtask delete is waiting for
 * confirmation. Nullable callbacks hide their buttons and menu items entirely when they are not
 * supplied.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Today
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import kotlin.math.roundToInt

/**
 * The row passed in supplies the parent task, its subtasks, a day string and a key. busy disables
 * parent actions. childBusy holds the ids of subtasks whose controls must be disabled. onPin
 * appears only in the long-press menu, while onMoveTop appears both as the footer pin button and
 * as a menu item, and both places require canPin.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun MobileTodoCard(
    row: MobileTaskRow, busy: Boolean, onOpen: () -> Unit, onToggle: () -> Unit,
    onChild: (Todo) -> Unit = {}, onChildToggle: (Todo) -> Unit = {},
    onFocus: () -> Unit = {}, onChildFocus: ((Todo) -> Unit)? = null,
    childBusy: Set<Int> = emptySet(), onPin: (() -> Unit)? = null,
    onMoveToday: (() -> Unit)? = null, onMoveTop: (() -> Unit)? = null,
    onDate: (() -> Unit)? = null, onInbox: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null, onChildDelete: ((Todo) -> Unit)? = null,
) {
    val colors = MaterialTheme.colorScheme
    val density = LocalDensity.current
    // The expanded and offset states are keyed by row.key, so a reused card for a different task
    // starts collapsed and unswiped. The menu state is not keyed, so it persists across row
    // changes.
    var expanded by remember(row.key) { mutableStateOf(false) }
    var menu by remember { mutableStateOf(false) }
    var offset by remember(row.key) { mutableFloatStateOf(0f) }
    val done = row.todo.safeStatus == TodoStatus.COMPLETED
    // ended is true whenever the task is not open, not only when it is completed. It greys the
    // title and strikes it through, hides the priority badge, the reminder badge and the progress
    // bar, and removes the whole footer.
    val ended = !MobileWorkspaceRules.open(row.todo)
    val priority = MobileWorkspaceRules.priority(row.todo)
    // priority is used as an index into this four-entry list, so it must be in 0..3. Index 3 falls
    // back to the theme outline colour, and that level also gets no P badge further down.
    val tint = listOf(Color(0xFFE5484D), Color(0xFFE8A33A), Color(0xFF3E7BEA), colors.outlineVariant)[priority]
    // editable gates the inbox and date swipe actions. A task that is closed or is a recurrence
    // template keeps only delete, and only if onDelete is given.
    val editable = MobileWorkspaceRules.open(row.todo) && !MobileWorkspaceRules.recurrenceTemplate(row.todo)
    // Actions revealed behind the card when it is swiped to the left
    val actions = listOfNotNull(
        (if (editable && row.todo.parentId == null) onInbox else null)?.let { Triple("移回\n收集箱", colors.primary, it) },
        (if (editable) onDate else null)?.let { Triple("改日期", Color(0xFF3E7BEA), it) },
        onDelete?.let { Triple("删除", Color(0xFFE5484D), it) },
    )
    val actionWidth = 68.dp
    // This is the full swipe distance in pixels. For example, three actions at density 2.0 give 68
    // × 2 × 3 = 408 px. With no actions it is 0, and the drag handler is not installed.
    val maxOffset = with(density) { actionWidth.toPx() } * actions.size
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(miniDp(34)))) {
        // The action layer is composed only while the card is shifted left, so an unswiped card
        // has nothing behind it.
        if (actions.isNotEmpty() && offset < 0f) {
            Box(Modifier.matchParentSize(), contentAlignment = Alignment.CenterEnd) {
                // The outer box grows with the swipe distance and clips its contents. The inner
                // row keeps its full required width and is aligned to the end. As a result, the
                // buttons appear to slide in from the right edge instead of being squeezed.
                Box(Modifier.width(with(density) { (-offset).toDp() }).fillMaxHeight().clipToBounds()) {
                    // The literal 68 here has to stay in step with actionWidth. Otherwise the row
                    // width and the button widths disagree.
                    Row(Modifier.requiredWidth((actions.size * 68).dp).fillMaxHeight().align(Alignment.CenterEnd)) {
                        for ((label, color, action) in actions) {
                            Box(
                                Modifier.width(actionWidth).fillMaxHeight().background(color)
                                    .clickable(enabled = !busy) { offset = 0f; action() },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(label, color = Color.White, fontSize = miniSp(25), textAlign = TextAlign.Center)
                            }
                        }
                    }
                }
            }
        }
        Surface(
            shape = RoundedCornerShape(miniDp(34)),
            color = colors.surface,
            border = BorderStroke(0.5.dp, colors.outlineVariant),
            modifier = Modifier.fillMaxWidth()
                .offset { IntOffset(offset.roundToInt(), 0) }
                .testTag("todo-${row.key}")
                .then(
                    if (actions.isEmpty()) Modifier
                    else Modifier.pointerInput(row.key, maxOffset, busy) {
                        detectHorizontalDragGestures(
                            onDragEnd = { offset = if (offset <= -maxOffset * 0.42f) -maxOffset else 0f },
                            onDragCancel = { offset = 0f },
                            onHorizontalDrag = { _, amount ->
                                if (!busy) offset = (offset + amount).coerceIn(-maxOffset, 0f)
                            },
                        )
                    }
                )
                .combinedClickable(onLongClick = { menu = true }, onClick = { if (offset == 0f) onOpen() else offset = 0f }),
        ) {
            Column(Modifier.padding(horizontal = miniDp(28), vertical = miniDp(26))) {
                Row(verticalAlignment = Alignment.Top) {
                    MiniTaskCheck(done, !busy, row.todo.title, if (done) Color(0xFF167B64) else tint, onToggle)
                    Column(Modifier.weight(1f).padding(start = miniDp(12)), verticalArrangement = Arrangement.spacedBy(miniDp(6))) {
                        // Pinned tasks get a fixed prefix added before the title.
                        Text(
                            (if (MobileWorkspaceRules.pinned(row.todo)) "置顶 · " else "") + row.todo.title,
                            fontSize = miniSp(30), lineHeight = miniSp(42),
                            fontWeight = if (ended) FontWeight.Medium else FontWeight.SemiBold,
                            color = if (ended) colors.onSurfaceVariant else colors.onSurface,
                            textDecoration = if (ended) TextDecoration.LineThrough else null,
                        )
                        // Tags are shown each with a leading # and joined by a middle dot. The
                        // reminder badge is computed only for tasks that are not ended. A blank
                        // string from either one hides that element, and the FlowRow is skipped
                        // when both are blank.
                        val tags = row.todo.recordingTags.joinToString(" · ") { "#$it" }
                        val remind = if (!ended) MobileTodoGentleReminderRules.formatUpcomingRemindBadge(row.todo.remindAt) else ""
                        if (tags.isNotBlank() || remind.isNotBlank()) {
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                if (tags.isNotBlank()) Text(tags, fontSize = miniSp(23), color = colors.onSurfaceVariant)
                                if (remind.isNotBlank()) Surface(shape = RoundedCornerShape(999.dp), color = colors.primary.copy(alpha = 0.1f)) {
                                    Text(remind, Modifier.padding(horizontal = 6.dp, vertical = 1.dp), color = colors.primary, fontSize = miniSp(22))
                                }
                            }
                        }
                    }
                    // The badge shows a 1-based label, so priority 0 becomes P1, and it uses the
                    // same tint as the check circle.
                    if (!ended && priority < 3) Surface(shape = RoundedCornerShape(miniDp(20)), color = tint.copy(alpha = 0.1f)) {
                        Text("P${priority + 1}", Modifier.padding(horizontal = miniDp(14), vertical = miniDp(4)), color = tint, fontSize = miniSp(22))
                    }
                }
                if (row.children.isNotEmpty()) {
                    // completed counts the subtasks whose status is COMPLETED. Other closed states
                    // do not count toward progress.
                    val completed = row.children.count { it.safeStatus == TodoStatus.COMPLETED }
                    Row(Modifier.fillMaxWidth().heightIn(min = 44.dp).clickable { expanded = !expanded }, verticalAlignment = Alignment.CenterVertically) {
                        Icon(if (expanded) Icons.Outlined.ExpandMore else Icons.Outlined.ChevronRight, null, Modifier.size(miniDp(28)), tint = colors.primary)
                        Text("子任务 $completed/${row.children.size}", Modifier.weight(1f), color = colors.primary, fontSize = miniSp(24))
                        Text(if (expanded) "收起" else "展开", color = colors.primary, fontSize = miniSp(24))
                    }
                    // The isNotEmpty guard above keeps the divisor non-zero. For example, 2 of 5
                    // completed gives progress 0.4.
                    if (!ended) LinearProgressIndicator(
                        progress = completed.toFloat() / row.children.size,
                        modifier = Modifier.fillMaxWidth().height(miniDp(10)).clip(RoundedCornerShape(miniDp(6))),
                        color = colors.primary, trackColor = colors.surfaceVariant,
                    )
                    if (expanded) {
                        // Id of the child whose delete is waiting for confirmation
                        var pendingDelete by remember(row.key) { mutableStateOf<Int?>(null) }
                        for (child in row.children) {
                            // Tapping anywhere on a subtask row opens that subtask. Each subtask's
                            // controls are disabled individually through childBusy, not through
                            // busy.
                            Row(Modifier.fillMaxWidth().clickable { onChild(child) }.heightIn(min = 52.dp), verticalAlignment = Alignment.CenterVertically) {
                                MiniTaskCheck(child.safeStatus == TodoStatus.COMPLETED, child.id !in childBusy, child.title, colors.primary) { onChildToggle(child) }
                                Text(
                                    child.title, Modifier.weight(1f).padding(horizontal = miniDp(12)),
                                    color = if (child.safeStatus == TodoStatus.COMPLETED) colors.onSurfaceVariant else colors.onSurface,
                                    fontSize = miniSp(27),
                                    textDecoration = if (child.safeStatus == TodoStatus.COMPLETED) TextDecoration.LineThrough else null,
                                )
                                // Delete works in two steps. The trash icon marks a subtask as
                                // pending, and that subtask's trailing controls are then replaced
                                // by confirm and cancel buttons. Only one subtask can be pending
                                // at a time.
                                if (pendingDelete == child.id && onChildDelete != null) {
                                    // Confirm clears the pending state before calling
                                    // onChildDelete. Cancel stays enabled even while that subtask
                                    // is busy.
                                    TextButton({ pendingDelete = null; onChildDelete(child) }, enabled = child.id !in childBusy, contentPadding = PaddingValues(horizontal = 6.dp, vertical = 2.dp)) {
                                        Text("删除")
                                    }
                                    TextButton({ pendingDelete = null }, contentPadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp)) {
                                        Text("取消")
                                    }
                                } else {
                                    // The focus button is offered only for subtasks that are still
                                    // open, and only when onChildFocus is supplied.
                                    if (MobileWorkspaceRules.open(child) && onChildFocus != null) {
                                        TextButton(
                                            { onChildFocus(child) },
                                            Modifier.semantics { contentDescription = "专注 ${child.title}" },
                                            enabled = child.id !in childBusy,
                                            contentPadding = PaddingValues(4.dp),
                                        ) { Text("专注") }
                                    }
                                    if (onChildDelete != null) {
                                        IconButton({ pendingDelete = child.id }, Modifier.size(34.dp), enabled = child.id !in childBusy) {
                                            Icon(Icons.Outlined.Delete, "删除 ${child.title}", tint = colors.onSurfaceVariant)
                                        }
                                    }
                                    Icon(Icons.Outlined.ChevronRight, null, Modifier.size(miniDp(24)), tint = colors.onSurfaceVariant)
                                }
                            }
                        }
                    }
                }
                if (!ended) {
                    Spacer(Modifier.height(miniDp(20)))
                    Divider(thickness = 0.5.dp, color = colors.outlineVariant)
                    Row(Modifier.fillMaxWidth().padding(top = miniDp(6)), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Schedule, null, Modifier.size(miniDp(26)), tint = colors.onSurfaceVariant)
                        Spacer(Modifier.width(miniDp(8)))
                        // When the rules return no time text, the fallback label depends on
                        // whether the row has a day. A blank day and a non-blank day each get
                        // their own wording.
                        Text(
                            MobileWorkspaceRules.time(row.todo).ifBlank { if (row.day.isBlank()) "没定日期" else "随时" },
                            Modifier.weight(1f), color = colors.onSurfaceVariant, fontSize = miniSp(23),
                            maxLines = 2, overflow = TextOverflow.Ellipsis,
                        )
                        // The footer pin icon calls onMoveTop, not onPin. It is shown only when
                        // canPin allows it, which matches the menu item of the same kind.
                        if (onMoveTop != null && MobileWorkspaceRules.canPin(row.todo)) {
                            IconButton(onMoveTop, Modifier.size(40.dp, 44.dp), enabled = !busy) {
                                Icon(Icons.Outlined.PushPin, "置顶", tint = colors.onSurfaceVariant)
                            }
                        }
                        if (onMoveToday != null) {
                            IconButton(onMoveToday, Modifier.size(44.dp), enabled = !busy) {
                                Icon(Icons.Outlined.Today, "移到今天", tint = colors.onSurfaceVariant)
                            }
                        }
                        // The status label uses the primary colour only for IN_PROGRESS. Every
                        // other status is shown muted.
                        Text(
                            row.todo.safeStatus.displayName,
                            color = if (row.todo.safeStatus == TodoStatus.IN_PROGRESS) colors.primary else colors.onSurfaceVariant,
                            fontSize = miniSp(23),
                        )
                    }
                }
                // The menu is opened by a long press on the card. Setting alpha to 1 forces an
                // opaque background.
                DropdownMenu(menu, { menu = false }, Modifier.background(colors.surface.copy(alpha = 1f))) {
                    // Open stays enabled while busy. Every other menu item is disabled while busy.
                    DropdownMenuItem(text = { Text("打开") }, onClick = { menu = false; onOpen() })
                    DropdownMenuItem(text = { Text("专注") }, enabled = !busy, onClick = { menu = false; onFocus() })
                    if (onPin != null) DropdownMenuItem(text = { Text("置顶") }, enabled = !busy, onClick = { menu = false; onPin() })
                    if (onMoveTop != null && MobileWorkspaceRules.canPin(row.todo)) {
                        DropdownMenuItem(text = { Text("移到最前") }, enabled = !busy, onClick = { menu = false; onMoveTop() })
                    }
                    // The menu repeats the swipe actions, so they are also reachable without
                    // swiping. Line breaks are stripped from the labels because the two-line inbox
                    // label is laid out for the narrow swipe button.
                    for ((label, _, action) in actions) {
                        DropdownMenuItem(text = { Text(label.replace("\n", "")) }, enabled = !busy, onClick = { menu = false; action() })
                    }
                }
            }
        }
    }
}
