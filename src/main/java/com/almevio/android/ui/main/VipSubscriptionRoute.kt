/*
 * Renders the VIP subscription screen from the shared view model's user state and the plan
 * argument of the back stack entry.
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
 * VipSubscription composable 路由：读 nav args（plan）与当前用户的 VIP 状态和订阅，
 * 返回时 popBackStack，回调时 `refreshUserInfoFromServer()`。
 */
internal class VipSubscriptionRoute(
  private val settingsViewModel: SettingsViewModel,
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // This recomposes on each user emission, so the VIP fields update after
    // refreshUserInfoFromServer.
    val user by settingsViewModel.user.collectAsState()
    // This is null when there are no arguments or no plan key, and the screen receives it as is.
    val requestedPlanId = entry.arguments?.getString("plan")
    // A null user is treated as non-VIP with no subscription.
    VipSubscriptionScreen(
      userIsVip = user?.actualVIPStatus ?: false,
      requestedPlanId = requestedPlanId,
      userSubscription = user?.subscription,
      onBack = VipPopBack(navController),
      onCancelProsSuccess = VipRefresh(settingsViewModel),
    )
  }
}
