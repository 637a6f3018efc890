/*
 * Binds the settings screen to navigation: each callback handed to SettingsScreen turns a user
 * action into a navigate call on the shared NavHostController, while logout is passed through
 * unchanged. It is meant to be invoked as a navigation destination's content, taking that
 * destination's scope and back stack entry.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.settings.SettingsScreen
import com.almevio.android.viewmodel.SettingsViewModel

internal class SettingsComposable(
    private val settingsViewModel: SettingsViewModel,
    private val onLogout: () -> Unit,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        SettingsScreen(
            settingsViewModel = settingsViewModel,
            onLogout = onLogout,
            onNavigateToProfile = { navController.navigate(Screen.NativeProfile.route) },
            onNavigateToNotifications = { navController.navigate("notification_settings") },
            onNavigateToFeedback = { navController.navigate("feedback") },
            onNavigateToCollaboration = { navController.navigate("collaboration_demo") },
            onNavigateToBackup = { navController.navigate("backup") },
            onNavigateToVip = { navController.navigate(Screen.VipSubscription.route) },
            onNavigateToTagManagement = { navController.navigate(Screen.TagManagement.route) },
            onNavigateToBubbleSettings = { navController.navigate(Screen.NotificationSettings.route) },
            onNavigateToCalendarSync = { navController.navigate(Screen.CalendarSync.route) },
            onNavigateBack = SettingsPopBackStackAction(navController),
            onNavigateToAccountSwitcher = NavigateAccountSwitcherAction(navController),
            onNavigateToHelp = NavigateHelpAction(navController),
            onNavigateToAbout = NavigateAboutAction(navController)
        )
    }
}
