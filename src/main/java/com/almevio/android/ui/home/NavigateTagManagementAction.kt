/*
 * Opens the tag management screen from the drawer, shutting the drawer first and then navigating
 * inside the same coroutine.
 */
package com.almevio.android.ui.home

import androidx.compose.material3.DrawerState
import androidx.navigation.NavHostController

import com.almevio.android.ui.navigation.Screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NavigateTagManagementAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Because close() suspends, the route change waits until the drawer has finished
            // closing.
            drawerState.close()
            navController.navigate(Screen.TagManagement.route)
        }
    }
}
