/*
 * Wraps the mobile theme screen for a navigation destination. Back pops the top entry off the
 * shared NavHostController, and the upgrade action pushes the VIP subscription route on top, so
 * going back from there returns to the theme screen.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.theme.MobileThemeScreen

internal class MobileThemeComposable(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        MobileThemeScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToVip = { navController.navigate(Screen.VipSubscription.route) }
        )
    }
}
