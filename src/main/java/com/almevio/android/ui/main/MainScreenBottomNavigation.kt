/*
 * Shows the bottom navigation only on the main tabs and highlights the tab held in selectedTab. A
 * tap hands the chosen route to switchTab with the same state and controller.
 */
package com.almevio.android.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.bottomNavItems
import com.almevio.android.ui.workspace.MobileBottomNavigation

@Composable
fun MainScreenBottomNavigation(
    onMainTabs: Boolean,
    selectedTab: MutableState<String>,
    navController: NavHostController
) {
    if (!onMainTabs) return

    MobileBottomNavigation(
        items = bottomNavItems,
        currentRoute = selectedTab.value,
        onSelect = { route -> switchTab(navController, selectedTab, route) }
    )
}
