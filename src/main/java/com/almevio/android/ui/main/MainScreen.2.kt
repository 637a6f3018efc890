/*
 * Hosts the signed-in root screen as a Scaffold whose bottom bar and floating action button appear
 * only while the main NavHost is on the Home route. The visible tab lives in separate saveable
 * state, selectedTab. The bottom bar, a pending reminder tap and the system back button all change
 * the tab through that state, and switchTab also pops any route opened above Home. Shared view
 * models are created here once and passed to MainScreenContent, and a startup effect loads the
 * scene once per token and may push the opening prompt. BottomNavigationBar is a simpler bar whose
 * highlight comes from the back stack.
 */
package com.almevio.android.ui.main

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.almevio.android.ui.me.MeViewModel
import com.almevio.android.ui.navigation.BottomNavItem
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileBottomNavigation
import com.almevio.android.ui.workspace.MobileCanvas
import com.almevio.android.ui.workspace.MobileIncrementDestinations
import com.almevio.android.ui.workspace.MobileSceneViewModel
import com.almevio.android.ui.workspace.MobileSocialAccountEffect
import com.almevio.android.ui.workspace.MobileSocialLedger
import com.almevio.android.utils.NotificationReminderManager
import com.almevio.android.utils.TokenManager
import com.almevio.android.viewmodel.DailyReviewViewModel
import com.almevio.android.viewmodel.HomeViewModel
import com.almevio.android.viewmodel.SettingsViewModel
import com.almevio.android.viewmodel.TagManagementViewModel

@Composable
fun MainScreen(
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val navController = rememberNavController()
    // The tab is kept apart from the NavHost route because the NavHost stays on Home for every
    // tab, so rememberSaveable rather than the back stack carries the choice through recreation.
    var selectedTab by rememberSaveable { mutableStateOf(Screen.Home.route) }

    fun switchTab(route: String) {
        selectedTab = route
        // Return the main NavHost to Home so the selected tab is visible
        // even when a fullscreen route was opened above it.
        val currentRoute = navController.currentBackStackEntry?.destination?.route
        if (currentRoute != Screen.Home.route) {
            // With inclusive=false, every entry above Home is removed and Home itself stays; if
            // Home is not on the stack, the call pops nothing and only the tab change takes
            // effect.
            navController.popBackStack(Screen.Home.route, inclusive = false)
        }
    }

    // Shared with the Me tab content.
    val meViewModel: MeViewModel = viewModel()

    // Android system back on the MainScreen root should return to Home
    // instead of exiting the app. When we're in a non-Home tab, swallow the
    // back event via a BackHandler and switch back to Home.
    val navEntry by navController.currentBackStackEntryAsState()
    // Before the NavHost publishes its first entry this is null, so onMainTabs is false and the
    // bottom bar, FAB and back handler all stay off.
    val currentMainRoute = navEntry?.destination?.route
    val onMainTabs = currentMainRoute == Screen.Home.route
    // Enabled only on the Home route with another tab selected. On a fullscreen route the
    // NavHost's own back handling pops it, and on the Home tab the event falls through so back
    // behaves as usual.
    BackHandler(enabled = onMainTabs && selectedTab != Screen.Home.route) {
        selectedTab = Screen.Home.route
    }

    MobileIncrementDestinations()

    // Stable ViewModels created at MainScreen scope so they survive tab switching.
    val homeViewModel = remember { HomeViewModel(context) }
    // remember keeps these instances only while MainScreen stays in composition; unlike the
    // viewModel() ones below, they are rebuilt after a configuration change.
    val tagManagementViewModel = remember { TagManagementViewModel(context) }
    val dailyReviewViewModel = remember { DailyReviewViewModel(context) }

    // viewModel() scopes these to the nearest ViewModelStoreOwner, so they outlive recomposition
    // and configuration changes.
    val settingsViewModel: SettingsViewModel = viewModel()
    val sceneModel: MobileSceneViewModel = viewModel()

    // Notification tap handling: when a reminder asks for the TODO tab,
    // switch to it and clear the pending flag.
    val pendingOpenTab by NotificationReminderManager.pendingOpenTab.collectAsState()
    LaunchedEffect(pendingOpenTab) {
        if (pendingOpenTab == "todo") {
            switchTab(Screen.Todo.route)
            NotificationReminderManager.consumeOpenTab()
        }
    }

    // On entry, load the scene once per signed-in token; the callback decides
    // whether the opening prompt is shown.
    LaunchedEffect(Unit) {
        val token = TokenManager(context).token
        // A blank token skips the load entirely. The token is added to promptChecked only inside
        // the load callback, so if the load never calls back, the check runs again on the next
        // entry.
        if (!token.isBlank() && token !in MobileSceneViewModel.promptChecked) {
            sceneModel.load { scene ->
                MobileSceneViewModel.promptChecked.add(token)
                if (scene.shouldShowOpeningPrompt(context)) {
                    // launchSingleTop stops a second OpeningPrompt entry from stacking when one is
                    // already on top.
                    navController.navigate(Screen.OpeningPrompt.route) {
                        launchSingleTop = true
                    }
                }
            }
        }
    }

    MobileSocialAccountEffect {
        // Reads the token again from TokenManager each time this block runs rather than reusing
        // the startup value.
        MobileSocialLedger.shared.use(TokenManager(context).token)
    }

    MobileCanvas {
    Scaffold(
        bottomBar = {
            if (onMainTabs) {
                // The highlight comes from selectedTab rather than the back stack route, which is
                // Home for every tab.
                MobileBottomNavigation(MainNavItems, selectedTab) { route -> switchTab(route) }
            }
        },
        floatingActionButton = {
            if (onMainTabs) {
                val fabEntry by navController.currentBackStackEntryAsState()
                // Only the Social, Sera and Alert tabs get a FAB; any other selectedTab leaves the
                // slot empty.
                when (selectedTab) {
                    Screen.Social.route -> {
                        // FAB visibility source-of-truth — see SocialHomeFab.kt.
                        SocialHomeFab(
                            selectedSubTabKey = switchableSelectedSubTabKey(fabEntry),
                            onAction = { action ->
                                navController.navigate(
                                    when (action) {
                                        // This when is an argument expression, so it must cover
                                        // every SocialHomeFabAction, and a new action will not
                                        // compile until it is mapped to a route here.
                                        SocialHomeFabAction.JOURNAL -> Screen.Journal.route
                                        SocialHomeFabAction.EXPLORE -> Screen.ExploreFriend.route
                                    }
                                )
                            }
                        )
                    }

                    Screen.Sera.route -> {
                        // FAB visibility — see SeraHomeFab.kt.
                        val serilog = fabEntry?.destination?.hierarchy
                            ?.any { it.route == Screen.SeraHomeTab.Journal.route } == true
                        SeraHomeFab(
                            isJournalTab = serilog,
                            onAddBook = { navController.navigate(Screen.SeraAddBook.route) },
                            onWrite = { navController.navigate(Screen.SeraLogEditor.createRoute()) }
                        )
                    }

                    Screen.Alert.route -> {
                        // Sleep shortcut on the Alert tab.
                        Box(
                            modifier = Modifier
                                .safeDrawingPadding()
                                .padding(10.dp)
                                .size(56.dp)
                                .clip(CircleShape)
                                .background(Color.Black.copy(alpha = 0.45f))
                                .clickable { navController.navigate(Screen.Sleep.route) },
                            contentAlignment = Alignment.Center
                        ) {
                            // contentDescription gives accessibility services a label for this
                            // icon-only shortcut.
                            Icon(
                                Icons.Filled.Bedtime,
                                contentDescription = "Sleep",
                                tint = Theme.accentBlue,
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }
                }
            }
        },
        // No top bar on the main screen (bottom nav only)
        containerColor = Color.Transparent
    ) { paddingValues ->
        MainScreenContent(
            paddingValues = paddingValues,
            navController = navController,
            homeViewModel = homeViewModel,
            selectedTab = selectedTab,
            meViewModel = meViewModel,
            context = context,
            onLogout = onLogout,
            settingsViewModel = settingsViewModel,
            dailyReviewViewModel = dailyReviewViewModel,
            tagManagementViewModel = tagManagementViewModel
        )
    }
    }
}

// Bottom navigation that highlights the current route and navigates to the chosen one.
@Composable
fun BottomNavigationBar(
    navController: NavHostController,
    items: List<BottomNavItem>
) {
    // Unlike MainScreen, the highlight here follows the actual back stack, so an item lights only
    // when its route matches the current destination.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    MobileBottomNavigation(items, currentRoute) { route ->
        navController.navigate(route) {
            launchSingleTop = true
        }
    }
}
