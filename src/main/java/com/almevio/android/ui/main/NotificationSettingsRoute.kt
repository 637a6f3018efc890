/*
 * Shows the notification settings screen as a navigation destination whose only callback, back,
 * pops the back stack of the injected NavHostController.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.settings.NotificationSettingsScreen

/**
 * 通知设置页路由处理类，处理 Notification Settings 页面的导航。
 */
class NotificationSettingsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back returns to whichever entry sits below this one.
        NotificationSettingsScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
