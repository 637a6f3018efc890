/*
 * Renders the timeline screen as a navigation destination and gives it a callback that navigates
 * the held controller to the VIP subscription route.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.almevio.android.ui.timeline.TimelineScreen

/**
 * 时间线模块的Composable封装
 */
internal class TimelineComposable(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The action captures only the controller; nothing from the back stack entry reaches the
        // screen.
        TimelineScreen(onNavigateToVipSubscription = TimelineNavigateVipSubscriptionAction(navController))
    }
}
