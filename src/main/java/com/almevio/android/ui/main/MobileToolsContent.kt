/*
 * Renders the workspace tools screen as a navigation destination and wires each button to a
 * navigation callback. Four callbacks come from the MobileToolsAction classes, and only the third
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
            onBackClick = MobileToolsAction1(navController),
            onQuickBackupClick = MobileToolsAction2(navController),
            onEntryManagementClick = MobileToolsAction3(navController, selectedTab),
            onDataToolsClick = MobileToolsAction4(navController),
            onQuickManagementClick = {
                navController.navigate(Screen.QuickManagement.route)
            },
            onTagManagementClick = {
                navController.navigate(Screen.TagManagement.route)
            },
            onSettingsClick = {
                navController.navigate(Screen.Settings.route)
            },
            onActivityCalendarClick = {
                navController.navigate("activity-calendar")
            },
            onNativeRecordingClick = {
                navController.navigate("native-recording")
            }
        )
    }

}
