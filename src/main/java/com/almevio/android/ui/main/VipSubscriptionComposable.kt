/*
 * Renders the VIP subscription screen from the settings view model's current user. It routes back
 * navigation to the controller and routes refresh requests to the view model, which changes the
 * user data shown here.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.almevio.android.ui.settings.VipSubscriptionScreen
import com.almevio.android.viewmodel.SettingsViewModel

/**
 * VIP订阅模块的Composable封装
 */
internal class VipSubscriptionComposable(
    private val settingsViewModel: SettingsViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Collecting the user flow as state makes this recompose whenever the view model emits a
        // new user, including the result of a refresh.
        val currentUser by settingsViewModel.user.collectAsState()
        // A null user is shown as non-VIP, with no subscription info.
        VipSubscriptionScreen(
            isVIP = currentUser?.actualVIPStatus ?: false,
            subscriptionInfo = currentUser?.subscription,
            onNavigateBack = VipPopBackStackAction(navController),
            onRefreshUserInfo = RefreshUserInfoAction(settingsViewModel),
        )
    }
}
