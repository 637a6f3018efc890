package com.almevio.android.ui.main

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.almevio.android.ui.navigation.Screen
import com.almevio.android.viewmodel.TodoViewModel

internal class TodoNavigate(
  private val navController: NavHostController,
  private val selectedTab: MutableState<String>,
) :
  () -> Unit {
  override fun invoke() {
    TodoViewModel.setPendingInitialTab(TodoViewModel.TodoTab.INBOX)
    selectedTab.value = Screen.Todo.route
    navController.navigate(Screen.Todo.route) {
      // This clears destinations above home but keeps home itself, so repeated tab switches don't
      // stack up.
      popUpTo(Screen.Home.route) {
        inclusive =
          false
      }
      launchSingleTop = true
      restoreState = true
    }
  }
}
