/*
 * Renders the workspace tools screen as a navigation destination and wires each button to a
 * navigation callback. Four callbacks come from the navigation action classes, and only the third
 * also gets the shared selectedTab state.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileToolsScreen

// 工作空间工具主页
class MobileToolsContent(
    private val navController: NavHostController,
    private val selectedTab: MutableState<String>
) {
    /**
     * Its receiver and parameter match a composable destination's content lambda. The back stack
     * entry is never read.
     */
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Activity calendar and native recording navigate by literal strings, so these must
        // exactly match the routes registered for them.
        MobileToolsScreen(
            onBack = PopBackAction(navController),
            onCalendar = NavigateTimelineCalendarAction(navController),
            onInbox = TodoNavigate(navController, selectedTab),
            onImprint = DailyReviewNavigate(navController),
            onQuick = {
                navController.navigate(Screen.QuickManagement.route)
            },
            onTags = {
                navController.navigate(Screen.TagManagement.route)
            },
            onSettings = {
                navController.navigate(Screen.Settings.route)
            },
            onHistory = {
                navController.navigate("activity-calendar")
            },
            onNative = {
                navController.navigate("native-recording")
            }
        )
    }

}
