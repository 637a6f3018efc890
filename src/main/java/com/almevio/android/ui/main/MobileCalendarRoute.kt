/*
 * Shows the mobile calendar screen as a navigation destination. Back pops, while the native
 * calendar and VIP subscription callbacks each push a new destination.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileCalendarScreen

/**
 * 手机端日历路由。
 */
class MobileCalendarRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The native calendar is reached by a literal route string, which must match a destination
        // registered under exactly that name.
        MobileCalendarScreen(
            onBack = { navController.popBackStack() },
            onNative = { navController.navigate("native-calendar") },
            onMembership = { navController.navigate(Screen.VipSubscription.route) }
        )
    }
}
