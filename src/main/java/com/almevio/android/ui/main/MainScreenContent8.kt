/*
 * Renders the main route's content by reading a shared MutableState string that names the selected
 * tab. Writing that state recomposes the Box and swaps in a different screen. switchTab is the
 * only helper here that both navigates and writes the state. The Home screen's tab callback uses
 * it, and so does MainScreenContent9. The other screens' callbacks call navigate directly and
 * leave selectedTab as it was. The scope and backStackEntry parameters are accepted but never
 * read.
 */
package com.almevio.android.ui.main

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.home.HomeScreenRedesigned
import com.almevio.android.ui.me.MeScreen
import com.almevio.android.ui.me.MeViewModel
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileTaskBoard
import com.almevio.android.ui.workspace.MobileTimelineScreen
import com.almevio.android.viewmodel.HomeViewModel

// Shows the given tab and keeps the selected tab state in step with it.
internal fun switchTab(
    navController: NavHostController,
    selectedTab: MutableState<String>,
    route: String
) {
    navController.switchTabPreservingState(route)
    // The state is written after the navigation call returns, so anything observing selectedTab
    // recomposes once the switch has been requested.
    selectedTab.value = route
}

// Main route content: renders the screen of the currently selected tab.
internal class MainScreenContent8(
    private val navController: NavHostController,
    private val selectedTab: MutableState<String>,
    private val context: Context,
    private val homeViewModel: HomeViewModel,
    private val meViewModel: MeViewModel,
    private val onLogout: () -> Unit
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Reading selectedTab.value inside this composable subscribes to it, so every write
            // re-runs this when.
            when (selectedTab.value) {
                Screen.Home.route -> {
                    HomeScreenRedesigned(
                        viewModel = homeViewModel,
                        navController = navController,
                        onNavigateToTab = { tab -> switchTab(navController, selectedTab, tab) }
                    )
                }
                Screen.Todo.route -> {
                    MobileTaskBoard(
                        onTaskClick = { navController.navigate(Screen.Todo.route) { launchSingleTop = true } },
                        onScheduleClick = { navController.navigate(Screen.Timeline.route) { launchSingleTop = true } },
                        onRelatedMemoClick = { navController.navigate(Screen.Me.route) { launchSingleTop = true } },
                        showCloseButton = true,
                        onOpenTools = TodoToolsNavigation(navController)
                    )
                }
                // The menu's 工具 opens timeline_tools; autoPlaceMarkers navigates to the same
                // Timeline route that this branch already displays.
                Screen.Timeline.route -> {
                    MobileTimelineScreen(
                        onTimelineClick = TimelineToolsNavigation(navController),
                        autoPlaceMarkers = { navController.navigate(Screen.Timeline.route) { launchSingleTop = true } }
                    )
                }
                Screen.Me.route -> {
                    // Memo ids become a route through createRoute. Logout is passed straight
                    // through to the constructor's callback.
                    MeScreen(
                        viewModel = meViewModel,
                        // The inbox row opens the todo inbox tab, as TodoNavigate does; other rows are routes.
                        onNavigateToMemoDetail = { memoId -> if (memoId == Screen.Inbox.route) TodoNavigate(navController, selectedTab)() else navController.navigate(memoId) { launchSingleTop = true } },
                        onLogout = {
                            onLogout()
                        }
                    )
                }
                else -> {
                    // Any value that matches none of the four routes falls back to Home, wired
                    // exactly as in the Home branch.
                    HomeScreenRedesigned(
                        viewModel = homeViewModel,
                        navController = navController,
                        onNavigateToTab = { tab -> switchTab(navController, selectedTab, tab) }
                    )
                }
            }
        }
    }
}
