/*
 * Closes the drawer and then opens the daily review screen, with both steps running in one
 * launched coroutine.
 */
package com.almevio.android.ui.home

import androidx.compose.material3.DrawerState
import androidx.navigation.NavHostController

import com.almevio.android.ui.navigation.Screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NavigateDailyReviewAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // close() suspends until the drawer animation finishes, so navigation starts only
            // after the drawer is shut.
            drawerState.close()
            navController.navigate(Screen.DailyReview.route)
        }
    }
}
