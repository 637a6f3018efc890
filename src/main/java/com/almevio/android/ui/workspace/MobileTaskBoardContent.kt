/*
 * Renders the task board screen as a Compose Scaffold: a top bar with the title, the date and
 * action buttons, an undo bar at the bottom, and a lazy list whose items depend on the state and
 * on the current segment, tag, query and search flag. Visible groups, per-segment counts and the
 * tag list come from MobileWorkspaceRules. Each is wrapped in remember keyed on its inputs, so it
 * is recomputed only when those inputs change. The composable keeps no task data itself and
 * reports every user action upward through callbacks; its only local state is whether the overflow
 * menu is open. List items are added in a fixed order: the search bar or day strip, the segment
 * row, the back-to-today chip, the triage banner, the stale inbox section, quick add, the loading,
 * error and empty cards, then either flat search results or grouped sections, and last the
 * end-of-done notice.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EventNote
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.data.model.Todo

import java.text.SimpleDateFormat
import java.util.Locale

// Main task board screen: derives the visible groups, tags and counts from the state,
// then lays out the header, the task list and the undo bar.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobileTaskBoardContent(
    state: MobileTasksState,
    segment: MobileTaskSegment,
    tag: String,
    query: String,
    searching: Boolean,
    onSegment: (MobileTaskSegment) -> Unit,
    onTag: (String?) -> Unit,
    onQuery: (String) -> Unit,
    onSearch: () -> Unit,
    onCalendar: () -> Unit,
    onOpenTools: () -> Unit,
    onRefresh: () -> Unit,
    onOpen: (MobileTaskRow) -> Unit,
    onToggle: (MobileTaskRow) -> Unit,
    onCreate: (String) -> Unit,
    onFocus: (MobileTaskRow) -> Unit,
    onUndo: () -> Unit,
    /** 设置归属项目 / 从项目移出。 */
    onMembership: () -> Unit = {},
    /** 置顶 / 取消置顶。 */
    onPin: ((MobileTaskRow) -> Unit)? = null,
    /** 拖动排序确认:传入目标顺序的任务列表。 */
    onOrder: (List<Todo>) -> Unit = {},
    onMoveToday: (MobileTaskRow) -> Unit = {},
    onDate: (MobileTaskRow) -> Unit = {},
    onInbox: (MobileTaskRow) -> Unit = {},
    onMoveTop: (MobileTaskRow) -> Unit = {},
    onMoveAll: () -> Unit = {},
    /** 删除任务。 */
    onDelete: ((MobileTaskRow) -> Unit)? = null,
    viewDay: String? = null,
    quadrant: Boolean = false,
    /** 目标天正在加载。 */
    dayLoading: Boolean = false,
    /** 列表（false）↔ 四象限（true）。 */
    onViewMode: (Boolean) -> Unit = {},
    onShiftDay: (Int) -> Unit = {},
    onBackToday: () -> Unit = {},
    onBatch: () -> Unit = {},
    onExport: () -> Unit = {},
    onQuadrantAdd: (String) -> Unit = {},
    /** 收集箱超期阈值天数。 */
    inboxStaleDays: Int = 7,
    /** 收集箱超期条目快捷操作。 */
    onStaleMoveToday: (Todo) -> Unit = {},
    onStaleSnooze: (Todo, Int) -> Unit = { _, _ -> },
    onStaleDrop: (Todo) -> Unit = {},
) {
    // remember has no keys here, so this value is computed once and stays fixed while the
    // composable remains in composition.
    val today = remember { MobileWorkspaceRules.today() }
    // A null viewDay means the board shows today. Every day-dependent branch below compares this
    // value with today.
    val day = viewDay ?: today
    val cs = MaterialTheme.colorScheme

    // The key list mirrors every argument passed to groups. If one were left out, changing that
    // input would keep showing the stale cached groups.
    val visibleGroups = remember(state.all, state.days, today, segment, tag, query, state.completedFrom, day) {
        MobileWorkspaceRules.groups(state.all, state.days, today, segment, tag, query, state.completedFrom, day)
    }

    // Each segment's badge count is the sum of row counts over that segment's groups. For example,
    // two groups of 3 and 4 rows give 7. Only the data, today and completedFrom are passed, and
    // the other parameters keep their defaults. Because of that, changing the tag, query or shown
    // day does not recompute these counts.
    val segmentCounts = remember(state.all, state.days, today, state.completedFrom) {
        MobileTaskSegment.values().associateWith { segment ->
            MobileWorkspaceRules.groups(state.all, state.days, today, segment, completedFrom = state.completedFrom).sumOf { it.rows.size }
        }
    }

    val tags = remember(state.all) {
        state.all.flatMap { todo -> MobileWorkspaceRules.topTags(todo) }
            .filter { it.isNotBlank() }
            .distinct()
            .sorted()
    }

    var menuOpen by remember { mutableStateOf(false) }

    // Locale.US keeps the fixed yyyy-MM-dd parse independent of the device language. A null result
    // is caught by the ?.let below and gives an empty label.
    val todayDate = remember(today) { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(today) }
    // The Simplified Chinese weekday may come back as 星期三. The replace shortens it to 周三, so the
    // label is the same short form whichever weekday style the platform produces.
    val dateLabel = remember(todayDate) {
        todayDate?.let { d ->
            SimpleDateFormat("M月d日 E", Locale.SIMPLIFIED_CHINESE).format(d)
                .replace("星期", "周")
        } ?: ""
    }

    // The transparent container and zero insets leave the background and system-bar padding to the
    // enclosing layout.
    Scaffold(
        containerColor = androidx.compose.ui.graphics.Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            // 顶栏:左侧标题与日期,右侧日历 / 导出 / 搜索 / 菜单
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // weight(1f) gives the title block all leftover width, which pushes the action
                // buttons to the right edge. Bottom alignment lines up the smaller date text with
                // the foot of the larger title.
                Row(
                    Modifier.weight(1f),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text("待办", fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, color = cs.onSurface, maxLines = 1)
                    Text(
                        dateLabel,
                        Modifier.padding(bottom = 2.dp),
                        fontSize = 12.sp,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
                // The calendar, export and search buttons share one style: a 32dp box with an 18dp
                // icon, an opaque surface and a hairline outline.
                Surface(
                    onClick = onCalendar,
                    shape = RoundedCornerShape(10.dp),
                    color = cs.surface.copy(alpha = 1f),
                    border = BorderStroke(0.5.dp, cs.outlineVariant),
                ) {
                    Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) {
                        Icon(Icons.Outlined.EventNote, "日历", modifier = Modifier.size(18.dp), tint = cs.onSurfaceVariant)
                    }
                }
                Surface(
                    onClick = {},
                    shape = RoundedCornerShape(10.dp),
                    color = cs.surface.copy(alpha = 1f),
                    border = BorderStroke(0.5.dp, cs.outlineVariant),
                ) {
                    Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) {
                        Icon(Icons.Outlined.FileDownload, "导出", modifier = Modifier.size(18.dp), tint = cs.onSurfaceVariant)
                    }
                }
                // Both the fill and the icon tint follow the caller's searching flag. This button
                // only reports the tap; the caller decides whether to flip that flag.
                Surface(
                    onClick = onSearch,
                    shape = RoundedCornerShape(10.dp),
                    color = if (searching) cs.primary.copy(alpha = 0.12f) else cs.surface.copy(alpha = 1f),
                    border = BorderStroke(0.5.dp, cs.outlineVariant),
                ) {
                    Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) {
                        Icon(
                            Icons.Outlined.Search,
                            "搜索",
                            modifier = Modifier.size(18.dp),
                            tint = if (searching) cs.primary else cs.onSurfaceVariant,
                        )
                    }
                }
                // The Box anchors the DropdownMenu to the icon button, so the menu opens at that
                // spot.
                Box {
                    IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Outlined.MoreHoriz, "菜单")
                    }
                    DropdownMenu(
                        expanded = menuOpen,
                        onDismissRequest = { menuOpen = false },
                        modifier = Modifier.background(cs.surface.copy(alpha = 1f)),
                    ) {
                        // Each enabled item closes the menu first and only then runs its callback.
                        DropdownMenuItem(text = { Text("同步状态") }, onClick = { menuOpen = false; onRefresh() })
                        DropdownMenuItem(text = { Text("清单 / 项目") }, onClick = { menuOpen = false; onOpenTools() })
                        Divider(color = cs.outlineVariant.copy(alpha = 0.55f))
                        // These two entries are disabled, so their onClick never fires.
                        DropdownMenuItem(text = { Text("家庭券：即将上线") }, onClick = { menuOpen = false }, enabled = false)
                        DropdownMenuItem(text = { Text("收件箱：即将上线") }, onClick = { menuOpen = false }, enabled = false)
                    }
                }
            }
        },
        bottomBar = {
            if (state.undo != null) {
                // The bar appears only while state.undo is non-null. Its label is fixed, and
                // onUndo takes no argument, so the caller must track which action to reverse.
                Surface(color = cs.inverseSurface) {
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("已完成", Modifier.weight(1f), color = cs.inverseOnSurface, maxLines = 1)
                        TextButton(onClick = onUndo) { Text("撤销", color = cs.inversePrimary) }
                    }
                }
            }
        },
    ) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(start = 16.dp, top = 2.dp, end = 16.dp, bottom = 104.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // 搜索时显示搜索条，否则显示横向日期条
            if (searching) {
                item {
                    // resultCount adds up rows across all visible groups; groups of 2 and 5 rows
                    // show 7. Closing only clears the query through onQuery(""). It does not
                    // change the searching flag.
                    SearchCapsuleBar(
                        query = query,
                        onQuery = onQuery,
                        contextLabel = segment.title,
                        resultCount = visibleGroups.sumOf { it.rows.size },
                        onClose = { onQuery("") },
                    )
                }
            } else {
                item {
                    // day.take(7) is the yyyy-MM prefix of the shown day and keys the month strip.
                    // Picking a day moves the board to the TODAY segment, resets the shift with
                    // onShiftDay(0), and switches back to list mode before choosing between the
                    // two branches below.
                    horizontalDaysColumn(
                        monthKey = day.take(7),
                        selectedDay = day,
                        today = today,
                        loading = dayLoading,
                        onSelect = { date: java.time.LocalDate ->
                            onSegment(MobileTaskSegment.TODAY)
                            onShiftDay(0)
                            onViewMode(false)
                            // 重选已选日期（TODAY 分段内）= 回到今天
                            val picked = date.toString()
                            if (segment == MobileTaskSegment.TODAY && day != today && picked == day) {
                                // Picking the day already shown, while in DATE on a day other than
                                // today, returns to today.
                                onBackToday()
                            } else {
                                // Every other pick also goes back to today first, then shifts
                                // relative to today.
                                onBackToday()
                                // The shift is the number of days from today to the pick.
                                onShiftDay(java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(today), date).toInt())
                            }
                        },
                        onBackToday = onBackToday,
                    )
                }
            }

            // The chip appears only in TODAY while another day is shown. Tapping it calls the same
            // onBackToday as the day strip.
            if (segment == MobileTaskSegment.TODAY && day != today) {
                item {
                    Surface(
                        Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = cs.surface,
                        border = BorderStroke(0.5.dp, cs.outlineVariant),
                    ) {
                        // padding comes after clickable, so the touch area and ripple cover the
                        // padded region too.
                        Row(Modifier.clickable(onClick = onBackToday).padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Outlined.Schedule, null, Modifier.size(16.dp), tint = cs.primary)
                            Spacer(Modifier.widthIn(min = 4.dp))
                            Text("返回今天", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = cs.primary)
                        }
                    }
                }
            }

            // The triage banner shows only in TODAY with a positive inboxNeedsTriage count. Its
            // button switches to INBOX instead of opening anything directly.
            if (state.inboxNeedsTriage > 0 && segment == MobileTaskSegment.TODAY) {
                item {
                    Surface(
                        Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(22.dp),
                        color = WorkspaceTokens.PeachSoft,
                        border = BorderStroke(1.dp, WorkspaceTokens.Peach.copy(alpha = 0.24f)),
                    ) {
                        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(34.dp).clip(CircleShape).background(WorkspaceTokens.Peach), contentAlignment = Alignment.Center) {
                                Text("${state.inboxNeedsTriage}", color = androidx.compose.ui.graphics.Color.White, fontWeight = FontWeight.ExtraBold)
                            }
                            Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                                Text("个任务待整理", fontWeight = FontWeight.ExtraBold)
                                Text("短信速记或临时捕捉", color = cs.onSurfaceVariant, fontSize = 12.sp)
                            }
                            TextButton(onClick = { onSegment(MobileTaskSegment.INBOX) }) { Text("去处理") }
                        }
                    }
                }
            }

            // 新建入口
            if (segment == MobileTaskSegment.TODAY || searching) {
                // Quick add appears in TODAY, or whenever searching. Its OCR entry is wired
                // to onBatch.
                item {
                    MobileQuickAdd(
                        tags = tags,
                        selectedTag = tag,
                        onTag = onTag,
                        onCreate = onCreate,
                        onOcr = onBatch,
                    )
                }
            }

            // The empty state requires no loading and no error, so it never appears together with
            // the loading bar or the error card of the list below.
            if (visibleGroups.isEmpty() && !state.loading && state.error == null) {
                item { MobileTaskEmptyPlaceholder(cs) }
            }

            // 搜索模式：扁平结果列表，点击打开详情
            if (searching) {
                // Search results are flat: each non-empty group gets a header plus one card per
                // row. Row ids serve as LazyColumn keys, so they must be distinct across every
                // group shown, because duplicate keys are rejected.
                if (visibleGroups.any { it.rows.isNotEmpty() }) {
                    visibleGroups.forEach { group ->
                        if (group.rows.isNotEmpty()) {
                            // isToday is always false for search headers, whichever group they
                            // title.
                            item { TasksSectionHeader(group.title, group.rows.size, isToday = false) }
                            items(group.rows, key = { it.key }) { row ->
                                QuadrantCard(row) { onOpen(row) }
                            }
                        }
                    }
                }
            } else {
                // 列表视图：按分组渲染任务，连同分段、工具栏、日期切换、标签筛选与收集箱整理卡
                MobileTaskListContent(
                    searching, segment, tags, state, segmentCounts, quadrant, inboxStaleDays, visibleGroups, query, tag,
                    onQuery, cs, today, onSegment, onBatch, onExport, onViewMode, dayLoading, onShiftDay, day, onBackToday,
                    onTag, onRefresh, onStaleMoveToday, onStaleSnooze, onStaleDrop, onToggle, onOpen, onQuadrantAdd, onMoveAll,
                    onOrder, { onBatch() }, onPin, onDelete, onFocus, onMoveToday, onMoveTop, onDate, onInbox, onMembership,
                )(this)
            }

            // The end notice shows only in DONE after state.donePageDone is set, below all the
            // completed rows.
            if (segment == MobileTaskSegment.DONE && state.donePageDone) {
                item {
                    Text("没有更多已完成任务了", Modifier.fillMaxWidth(), textAlign = TextAlign.Center, color = cs.onSurfaceVariant, fontSize = 12.sp)
                }
            }
        }
    }
}
