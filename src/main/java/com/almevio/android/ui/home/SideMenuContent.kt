/*
 * Builds the side drawer's content from home-screen state holders and wires up each menu callback.
 * Each call to invoke reads the current values of the State fields and passes them to
 * SideMenuView, so it must run inside composition. Most callbacks are action objects built from
 * the shared scope, drawer state and navigation controller, while the heatmap date selection is
 * built from the view model instead. Settings and notifications use inline lambdas that close the
 * drawer and then navigate.
 */
package com.almevio.android.ui.home

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.almevio.android.data.model.User
import com.almevio.android.ui.home.components.SideMenuView
import com.almevio.android.ui.home.components.SummaryStats
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.viewmodel.HomeViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ==================== SideMenu 내용 ====================

internal class SideMenuContent(
    private val currentUser: State<User?>,
    private val summaryStats: State<SummaryStats?>,
    private val recordCountByDate: State<Map<String, Int>>,
    private val selectedDate: State<String>,
    private val isLoadingStats: State<Boolean>,
    private val isLoadingMenuRecords: State<Boolean>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val viewModel: HomeViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke() {
    // The selected date string is parsed with the pattern yyyy-MM-dd in the default locale, and a
    // null parse result falls back to the current date. A new formatter is created on every
    // recomposition.
    SideMenuView(
        user = currentUser.value,
        stats = summaryStats.value,
        recordCountByDate = recordCountByDate.value,
        selectedDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(selectedDate.value) ?: Date(),
        isLoadingStats = isLoadingStats.value,
        isLoadingRecords = isLoadingMenuRecords.value,
        onClose = CloseDrawerAction(scope, drawerState),
        onDateSelected = SelectHeatmapDateAction(viewModel),
        onOpenShiJi = NavigateDailyReviewAction(scope, drawerState, navController),
        onOpenInbox = NavigateTodoAction(scope, drawerState, navController),
        onOpenTagManagement = NavigateTagManagementAction(scope, drawerState, navController),
        onOpenSettings = {
            scope.launch {
                // close suspends until the drawer has closed, so navigation to settings starts
                // only after that.
                drawerState.close()
                navController.navigate(Screen.Settings.route)
            }
        },
        onOpenNotifications = {
            scope.launch {
                // Same order as settings: close the drawer first, then navigate to notifications.
                drawerState.close()
                navController.navigate(Screen.Notifications.route)
            }
        }
    )
    }
}
