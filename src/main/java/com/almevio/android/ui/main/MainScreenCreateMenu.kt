package com.almevio.android.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileComposer
import com.almevio.android.ui.workspace.MobileCreateMenu

@Composable
fun MainScreenCreateMenu(
    onMainTabs: Boolean,
    selectedTab: MutableState<String>,
    navController: NavHostController
) {
    // Home is not in this list, so the menu stays hidden on that tab.
    val isVisible = onMainTabs &&
        listOf(
            Screen.Todo.route,
            Screen.Timeline.route,
            Screen.Me.route
        ).contains(selectedTab.value)

    if (!isVisible) return

    MobileCreateMenu { action ->
        when (action) {
            "voice" -> {
                navController.navigate(Screen.DailyReview.route)
                // The early return keeps voice and focus from also reaching the composer.
                return@MobileCreateMenu
            }
            "focus" -> {
                navController.navigate(Screen.Focus.route)
                return@MobileCreateMenu
            }
        }

        MobileComposer.request(action)
        if (selectedTab.value == Screen.Me.route) {
            switchTab(navController, selectedTab, Screen.Home.route)
        }
    }
}
