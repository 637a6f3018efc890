/*
 * Defines the fixed, ordered set of bottom navigation entries. Each entry pairs a screen with an
 * outlined icon for the unselected state and the filled version of the same icon for the selected
 * state.
 */
@file:JvmName("ScreenKt")

package com.almevio.android.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Home

/**
 * The list order sets the tab order in the bar: Home comes first and Analytics comes last.
 */
val bottomNavItems: List<BottomNavItem> = listOf(
    BottomNavItem(Screen.Home, Icons.Outlined.Home, Icons.Filled.Home, "首页"),
    BottomNavItem(Screen.Todo, Icons.Outlined.CheckCircle, Icons.Filled.CheckCircle, "待办"),
    BottomNavItem(Screen.Timeline, Icons.Outlined.CalendarToday, Icons.Filled.CalendarToday, "时间线"),
    BottomNavItem(Screen.Analytics, Icons.Outlined.BarChart, Icons.Filled.BarChart, "数据分析")
)
