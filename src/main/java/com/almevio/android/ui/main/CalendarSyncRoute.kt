/*
 * Shows the calendar sync screen as a navigation destination. Back pops the back stack, and the
 * subscription prompt pushes the VIP subscription route.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.settings.CalendarSyncScreen

/**
 * 日历同步页路由处理类，处理 Calendar Sync 页面的导航。
 */
class CalendarSyncRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Opening the subscription pushes a new entry, so back from there returns here.
        CalendarSyncScreen(
            onNavigateBack = { navController.popBackStack() },
            onOpenVipSubscription = { navController.navigate(Screen.VipSubscription.route) }
        )
    }
}
