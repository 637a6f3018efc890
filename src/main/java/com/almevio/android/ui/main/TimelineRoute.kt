/*
 * Shows the timeline screen as a pushed navigation destination, with back mapped to a pop and the
 * subscription prompt to the VIP subscription route.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.timeline.TimelineScreen

/**
 * 手机端时间轴路由。
 */
class TimelineRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // canGoBack is fixed to true to match the onBack pop, and the mobile filter is always
        // enabled for this route.
        TimelineScreen(
            onOpenVipSubscription = { navController.navigate(Screen.VipSubscription.route) },
            canGoBack = true,
            onBack = { navController.popBackStack() },
            enableMobileFilter = true
        )
    }
}
