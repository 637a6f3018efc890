package com.almevio.android.ui.home

import androidx.compose.material3.DrawerState
import androidx.navigation.NavHostController

import com.almevio.android.ui.navigation.Screen
import com.almevio.android.viewmodel.TodoViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NavigateTodoAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            drawerState.close()
            // 打开待办页时默认进入收件箱 Tab
            TodoViewModel.setPendingInitialTab(TodoViewModel.TodoTab.INBOX)
            navController.navigate(Screen.Todo.route) {
                // Pops the back stack down to Home, which stays, and saves the state of the popped
                // screens, so repeated opens do not pile up screens above Home.
                popUpTo(Screen.Home.route) {
                    saveState = true
                }
                // launchSingleTop reuses the to-do screen if it is already on top, and
                // restoreState = false skips any saved state, so it opens fresh.
                launchSingleTop = true
                restoreState = false
            }
        }
    }
}
