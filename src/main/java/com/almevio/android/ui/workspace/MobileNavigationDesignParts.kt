/*
 * The small pieces MobileNavigationDesign draws with: the bottom tab label, the app bar titles and
 * back icons of the tools and activity-calendar screens, and their list contents.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.home.components.SummaryStats
import com.almevio.android.ui.home.components.SideMenuHeatmapView
import com.almevio.android.ui.home.components.StatsRow
import com.almevio.android.ui.navigation.BottomNavItem
import java.util.Date

/**
 * Draws the label under one bottom tab at 11sp; the tab's selection changes only the weight
 * (SemiBold when selected, Normal otherwise), while the colour always comes from the caller's
 * tint, so the selected colour is decided where the tab is built.
 */
@Composable
internal fun MobileBottomNavigationLabel(item: BottomNavItem, selected: Boolean, tint: Color) {
    Text(item.label, color = tint, fontSize = 11.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
}

/**
 * The title shown in the tools screen's app bar.
 */
@Composable
internal fun toolsTitle() {
    Text("工具", fontWeight = FontWeight.SemiBold)
}

/**
 * Back button of the tools app bar; a tap calls onBack, and "返回" is the description read out by
 * accessibility services.
 */
@Composable
internal fun toolsBackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
}

/**
 * Does no work of its own: it forwards the eight callbacks, in the same order, to
 * MobileToolsListContent and returns the list-building lambda that the tools screen applies to its
 * lazy list.
 */
internal fun toolsListContent(
    onCalendar: () -> Unit, onInbox: () -> Unit, onImprint: () -> Unit, onQuick: () -> Unit,
    onTags: () -> Unit, onSettings: () -> Unit, onHistory: () -> Unit, onNative: () -> Unit,
): LazyListScope.() -> Unit = MobileToolsListContent(onCalendar, onInbox, onImprint, onQuick, onTags, onSettings, onHistory, onNative)

// The time tools: calendar view, todo inbox and the imprint.
@Composable
internal fun MobileToolsCalendarSection(onCalendar: () -> Unit, onInbox: () -> Unit, onImprint: () -> Unit) {
    // The rows appear top to bottom in call order; the last argument of each ToolRow is the
    // callback its tap runs.
    Column {
        ToolRow("日历视图", "按月查看记录与待办", Icons.Outlined.CalendarMonth, onCalendar)
        ToolRow("收集箱", "未安排的待办", Icons.Outlined.Inbox, onInbox)
        ToolRow("印记", "每日复盘", Icons.Outlined.MenuBook, onImprint)
    }
}

// The record tools, in one card.
@Composable
internal fun MobileToolsSurfaceContent(onQuick: () -> Unit, onTags: () -> Unit, onSettings: () -> Unit, onHistory: () -> Unit, onNative: () -> Unit) {
    // The onHistory row is labelled 活动日历, the same name calendarTitle shows, so that tap leads to
    // the activity-calendar screen.
    Column {
        ToolRow("快捷管理", "快捷记录按钮", Icons.Outlined.TouchApp, onQuick)
        ToolRow("标签管理", "整理标签与颜色", Icons.Outlined.Tag, onTags)
        ToolRow("偏好设置", "记录与显示偏好", Icons.Outlined.Settings, onSettings)
        ToolRow("活动日历", "按日查看记录热度", Icons.Outlined.History, onHistory)
        ToolRow("原生记录", "经典记录页面", Icons.Outlined.Edit, onNative)
    }
}

/**
 * Title of the activity-calendar app bar, matching the tools row that leads here.
 */
@Composable
internal fun calendarTitle() {
    Text("活动日历", fontWeight = FontWeight.SemiBold)
}

/**
 * Back button of the activity-calendar app bar; it behaves the same as toolsBackIcon.
 */
@Composable
internal fun calendarBackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
}

// The activity calendar: the overview numbers, then the heat map whose days pick a date.
internal fun activityCalendarListContent(
    stats: SummaryStats?, loading: Boolean, counts: Map<String, Int>, selected: Date,
    recordsLoading: Boolean, onDate: (Date) -> Unit,
): LazyListScope.() -> Unit = {
    item { StatsRow(stats, loading) }
    item { SideMenuHeatmapView(counts, selected, recordsLoading, onDate) }
}
