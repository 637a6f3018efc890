/*
 * Shows the mobile account screen as a navigation destination. Back pops the back stack, and the
 * native profile and native settings callbacks each push their Screen route.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileAccountScreen

/**
 * 手机端账号路由。
 */
class MobileAccountRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both pushes keep this entry below them, so back from either returns here.
        MobileAccountScreen(
            onBack = { navController.popBackStack() },
            onNative = { navController.navigate(Screen.NativeProfile.route) },
            onSecurity = { navController.navigate(Screen.NativeSettings.route) }
        )
    }
}
