/*
 * Builds the main navigation graph. It installs a membership-opening callback for everything below
 * it, keeps two effects composed next to the graph, and maps each route to a destination function
 * using one set of transition animations. The caller owns the view models, the selected-tab state,
 * the context and the logout callback. This function only passes them to the destinations that use
 * them, so every screen that receives one gets the same instance.
 */
package com.almevio.android.ui.main

import android.content.Context
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.almevio.android.ui.me.MeViewModel
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.LifetimeFirstDeliveryEffect
import com.almevio.android.ui.workspace.LocalOpenMembership
import com.almevio.android.ui.workspace.MobileTodoTimelineSyncHost
import com.almevio.android.viewmodel.DailyReviewViewModel
import com.almevio.android.viewmodel.HomeViewModel
import com.almevio.android.viewmodel.SettingsViewModel
import com.almevio.android.viewmodel.TagManagementViewModel

@Composable
internal fun MainScreenNavHost(
    paddingValues: PaddingValues,
    navController: NavHostController,
    homeViewModel: HomeViewModel,
    selectedTab: MutableState<String>,
    meViewModel: MeViewModel,
    context: Context,
    onLogout: () -> Unit,
    settingsViewModel: SettingsViewModel,
    dailyReviewViewModel: DailyReviewViewModel,
    tagManagementViewModel: TagManagementViewModel,
) {
    // Every composable under this provider, including every destination, reads LocalOpenMembership
    // as this lambda. The lambda opens the membership page on the same navController the graph
    // uses. The provider sits outside NavHost, so the value is present whichever route is showing.
    CompositionLocalProvider(LocalOpenMembership provides { navController.openMembership() }) {
        // These two are composed beside NavHost rather than inside a destination. They stay in
        // composition as long as this function does, whatever route is current, and navigation
        // does not restart them.
        LifetimeFirstDeliveryEffect()
        MobileTodoTimelineSyncHost()
        // Padding is applied and then consumed, so children that read window insets do not inset
        // again by the amount already padded. Going forward, the new screen fades and scales up
        // from 98% over 260 ms while the old one fades out in 180 ms, so the outgoing screen is
        // gone 80 ms before the incoming one settles. Going back uses a quicker 210 ms entry, and
        // the popped screen also shrinks to 98% as it fades.
        NavHost(
            navController = navController,
            startDestination = Screen.Home.route,
            modifier = Modifier
                .padding(paddingValues)
                .consumeWindowInsets(paddingValues),
            enterTransition = { fadeIn(animationSpec = tween(260)) + scaleIn(initialScale = 0.98f, animationSpec = tween(260)) },
            exitTransition = { fadeOut(animationSpec = tween(180)) },
            popEnterTransition = { fadeIn(animationSpec = tween(210)) + scaleIn(initialScale = 0.98f, animationSpec = tween(210)) },
            popExitTransition = { fadeOut(animationSpec = tween(180)) + scaleOut(targetScale = 0.98f, animationSpec = tween(180)) }
        ) {
            composable(Screen.Focus.route) { focusDestination(navController = navController) }
            // This route is a plain string rather than a Screen route, as are record-tools,
            // activity-calendar, native-analytics and native-calendar below. Any navigate call to
            // them must use exactly the same text, or no destination will match.
            composable("native-recording") { nativeRecordingDestination(homeViewModel = homeViewModel, navController = navController) }
            composable(Screen.Scene.route) { sceneDestination(navController = navController) }
            composable(Screen.Community.route) { communityDestination(navController = navController) }
            composable(Screen.PrivateFeedback.route) { privateFeedbackDestination(navController = navController) }
            composable("record-tools") { recordToolsDestination(navController = navController, selectedTab = selectedTab) }
            composable("activity-calendar") { activityCalendarDestination(homeViewModel = homeViewModel, navController = navController) }
            // Home is the start destination and the only one given meViewModel. Like settings and
            // the account switcher, it also receives context and the caller's onLogout callback.
            composable(Screen.Home.route) { homeDestination(homeViewModel = homeViewModel, navController = navController, meViewModel = meViewModel, selectedTab = selectedTab, context = context, onLogout = onLogout) }
            composable(Screen.Todo.route) { todoDestination(navController = navController, selectedTab = selectedTab) }
            composable(Screen.TodoTools.route) { todoToolsDestination(navController = navController) }
            composable(Screen.TimelineTools.route) { timelineToolsDestination(navController = navController) }
            composable(Screen.Timeline.route) { timelineDestination(navController = navController, selectedTab = selectedTab) }
            composable(Screen.Analytics.route) { analyticsDestination(navController = navController, selectedTab = selectedTab) }
            composable("native-analytics") { nativeAnalyticsDestination(navController = navController) }
            composable(Screen.Me.route) { meDestination(navController = navController, selectedTab = selectedTab) }
            composable(Screen.Settings.route) { settingsDestination(navController = navController, context = context, onLogout = onLogout) }
            composable(Screen.QuickManagement.route) { quickManagementDestination(navController = navController) }
            // Native settings and native purchase share the caller's settingsViewModel, while the
            // plain settings destination gets no view model.
            composable(Screen.NativeSettings.route) { nativeSettingsDestination(settingsViewModel = settingsViewModel, onLogout = onLogout, navController = navController) }
            composable(Screen.Theme.route) { themeDestination(navController = navController) }
            composable(Screen.DailyReview.route) { dailyReviewDestination(navController = navController) }
            // Imprint tools and tag tools receive the caller's dailyReviewViewModel and
            // tagManagementViewModel, while the daily review and tag management destinations are
            // given only the controller.
            composable(Screen.ImprintTools.route) { imprintToolsDestination(dailyReviewViewModel = dailyReviewViewModel, navController = navController) }
            composable(Screen.TagManagement.route) { tagManagementDestination(navController = navController) }
            composable(Screen.TagTools.route) { tagToolsDestination(tagManagementViewModel = tagManagementViewModel, navController = navController) }
            composable(Screen.Notifications.route) { notificationsDestination(navController = navController) }
            composable(Screen.Help.route) { helpDestination(navController = navController) }
            composable(Screen.NativeHelp.route) { nativeHelpDestination(navController = navController) }
            composable(Screen.About.route) { aboutDestination(navController = navController) }
            composable(Screen.PublicPage.route) { publicPageDestination(navController = navController) }
            composable(Screen.Orders.route) { ordersDestination(navController = navController) }
            composable(Screen.NativeAbout.route) { nativeAboutDestination(navController = navController) }
            composable(Screen.AccountSwitcher.route) { accountSwitcherDestination(navController = navController, context = context, onLogout = onLogout) }
            composable(Screen.NotificationSettings.route) { notificationSettingsDestination(navController = navController) }
            composable(Screen.CalendarSync.route) { calendarSyncDestination(navController = navController) }
            composable(Screen.TimelineCalendar.route) { timelineCalendarDestination(navController = navController) }
            composable("native-calendar") { nativeCalendarDestination(navController = navController) }
            composable(Screen.ProfileEdit.route) { profileEditDestination(navController = navController) }
            composable(Screen.NativeProfile.route) { nativeProfileDestination(navController = navController) }
            composable(Screen.VipSubscription.route) { vipSubscriptionDestination(navController = navController) }
            composable(Screen.NativePurchase.route) { nativePurchaseDestination(settingsViewModel = settingsViewModel, navController = navController) }
        }
    }
}
