/*
 * Composable content for the home screen's top bar, built from view-model data and from state
 * owned by the caller. On each composition it works out the title, the loading flag and the unread
 * count. It hands HomeTopBar one action object per gesture: opening the drawer, showing the date
 * picker, reloading data, opening notifications, and showing or hiding the home menu. The menu
 * body comes from HomeMenuContent, which is built from the same view models and navigation
 * controller, the current Android context and the open-record store.
 */
package com.almevio.android.ui.home

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.almevio.android.ui.workspace.MobileOpenRecordStore
import com.almevio.android.ui.workspace.MobileWorkspaceViewModel
import com.almevio.android.ui.home.components.HomeTopBar
import com.almevio.android.viewmodel.HomeUiState
import com.almevio.android.viewmodel.HomeViewModel
import com.almevio.android.viewmodel.NotificationViewModel
import kotlinx.coroutines.CoroutineScope

internal class HomeScreenTopBarContent(
    private val viewModel: HomeViewModel,
    private val showDatePicker: MutableState<Boolean>,
    private val selectedDate: State<String>,
    private val uiState: State<HomeUiState>,
    private val notificationUnreadCount: State<Int>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val notificationViewModel: NotificationViewModel,
    private val navController: NavHostController,
    private val homeMenu: MutableState<Boolean>,
    private val workspace: MobileWorkspaceViewModel,
    private val openRecord: MobileOpenRecordStore
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Only the date-picker callback is wrapped in remember. Every other action object, and the
        // HomeMenuContent, is created anew on each recomposition.
        HomeTopBar(
            title = if (readSelectedDate(selectedDate) == viewModel.getTodayDate()) {
                "今天"
            } else {
                // The title reads 今天 when the selected date equals the view model's today date.
                // Otherwise it is the view model's display string for the current date.
                viewModel.getCurrentDateDisplay()
            },
            isLoading = readUiState(uiState).isLoading,
            unreadCount = readNotificationUnreadCount(notificationUnreadCount),
            onMenuClick = OpenDrawerAction(scope, drawerState),
            onCalendarClick = remember(showDatePicker) { ShowDatePickerAction(showDatePicker) },
            onTitleClick = ReloadDataAction(viewModel, notificationViewModel, selectedDate),
            onNotificationClick = NotificationsNavAction(navController),
            homeMenuOpen = homeMenu.value,
            onMoreClick = ShowHomeMenu(homeMenu),
            onMenuDismiss = HideHomeMenu(homeMenu),
            menuContent = HomeMenuContent(
                homeMenu, viewModel, notificationViewModel, workspace, LocalContext.current, openRecord, selectedDate, navController
            ).content
        )
    }
}
