/*
 * Builds the main screen's navigation graph. The class is itself a function from NavGraphBuilder
 * to Unit, so an instance can be passed wherever a graph-building lambda is expected, and invoking
 * it adds one composable destination per Screen route. All destinations share the single
 * NavHostController and the view models given to the constructor. Because of that, the profile
 * edit and VIP subscription screens work on the same SettingsViewModel instance as Settings.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.almevio.android.ui.help.HelpScreen
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.notifications.NotificationsScreen
import com.almevio.android.ui.review.DailyReviewScreen
import com.almevio.android.ui.tag.TagManagementScreen
import com.almevio.android.viewmodel.HomeViewModel
import com.almevio.android.viewmodel.SettingsViewModel

/**
 * MainScreen NavHost composable destinations (Home / Todo / Timeline / Analytics / Settings /
 * sub-screens).
 */
internal class MainScreenNavHostBlock(
    private val homeViewModel: HomeViewModel,
    private val navController: NavHostController,
    private val settingsViewModel: SettingsViewModel,
    private val onLogout: () -> Unit,
    private val dailyReviewViewModel: com.almevio.android.viewmodel.DailyReviewViewModel,
    private val tagManagementViewModel: com.almevio.android.viewmodel.TagManagementViewModel,
    private val context: android.content.Context,
) : (NavGraphBuilder) -> Unit {
    /**
     * with(navHost) makes every composable call below register on the supplied builder, and the
     * block evaluates to Unit, which matches the declared function type.
     */
    override fun invoke(navHost: NavGraphBuilder) = with(navHost) {
            // Home
            composable(Screen.Home.route) {
                homeContent(homeViewModel, navController)
            }

            // Todo
            composable(Screen.Todo.route) {
                todoContent(navController)
            }

            // Timeline
            composable(Screen.Timeline.route) {
                timelineContent(navController)
            }

            // Analytics (pass NavController)
            composable(Screen.Analytics.route) {
                analyticsContent(navController)
            }

            // Settings (pass NavController + onLogout)
            composable(Screen.Settings.route) {
                // Among the top-level tabs, only Settings receives onLogout, while Home is the
                // only one given its own view model.
                settingsContent(settingsViewModel, onLogout, navController)
            }

            composable(Screen.DailyReview.route) {
                // Sub-screens with a plain back action pop the current back stack entry, returning
                // to whichever destination opened them; popBackStack's Boolean result is ignored.
                DailyReviewScreen(
                    viewModel = dailyReviewViewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            composable(Screen.TagManagement.route) {
                TagManagementScreen(
                    viewModel = tagManagementViewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            // Notifications and Help take no view model, only the back callback.
            composable(Screen.Notifications.route) {
                NotificationsScreen(
                    onBack = { navController.popBackStack() },
                )
            }
            composable(Screen.Help.route) {
                HelpScreen(
                    onBack = { navController.popBackStack() },
                )
            }
            composable(Screen.About.route) {
                aboutContent(navController)
            }
            composable(Screen.AccountSwitcher.route) {
                // Account switching receives the Android context and the same onLogout callback as
                // Settings, so both screens reach the caller's logout path.
                accountSwitcherContent(navController, context, onLogout)
            }
            composable(Screen.NotificationSettings.route) {
                notificationSettingsContent(navController)
            }
            composable(Screen.CalendarSync.route) {
                calendarSyncContent(navController)
            }
            composable(Screen.TimelineCalendar.route) {
                timelineCalendarContent(navController)
            }
            // Profile / VIP subscription sub-screens (reuse SettingsViewModel)
            composable(Screen.ProfileEdit.route) {
                profileEditContent(settingsViewModel, navController)
            }
            composable(Screen.VipSubscription.route) {
                vipSubscriptionContent(settingsViewModel, navController)
            }
        }
}
