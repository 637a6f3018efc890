/*
 * Renders the analytics screen as a navigation destination and gives it a callback that navigates
 * the held controller to the VIP subscription route.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.almevio.android.ui.analytics.AnalyticsScreenWithViewModel

/**
 * 数据分析模块的Composable封装
 */
internal class AnalyticsComposable(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Only the controller is captured; the route arguments in the entry are not read here.
        AnalyticsScreenWithViewModel(onNavigateToVipSubscription = AnalyticsNavigateVipSubscriptionAction(navController))
    }
}
