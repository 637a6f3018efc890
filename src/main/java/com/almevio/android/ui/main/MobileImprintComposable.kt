/*
 * Adapts the imprint workspace screen to a navigation destination by mapping its three actions
 * onto the shared NavHostController. Back pops the current entry, while imprint tools and VIP each
 * push a Screen route, so returning from either lands here again.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileImprintScreen

internal class MobileImprintComposable(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        MobileImprintScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToImprintTools = { navController.navigate(Screen.ImprintTools.route) },
            onNavigateToVip = { navController.navigate(Screen.VipSubscription.route) }
        )
    }
}
