/*
 * Hosts the redesigned home screen in a navigation destination. It hands the screen the shared
 * HomeViewModel and the NavHostController itself, so the screen issues its own navigate calls
 * instead of receiving callbacks.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.home.HomeScreenRedesigned
import com.almevio.android.viewmodel.HomeViewModel

internal class HomeComposable(
    private val homeViewModel: HomeViewModel,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        HomeScreenRedesigned(
            viewModel = homeViewModel,
            navController = navController
        )
    }
}
