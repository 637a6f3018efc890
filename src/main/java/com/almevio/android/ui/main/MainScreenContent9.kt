package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

// Switches to the Todo tab once when this destination is entered.
internal class MainScreenContent9(
    private val navController: NavHostController,
    private val selectedTab: MutableState<String>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // With the constant Unit key, the effect runs once each time this content enters
        // composition, not on every recomposition.
        LaunchedEffect(Unit) {
            switchTab(navController, selectedTab, Screen.Todo.route)
        }
    }
}
