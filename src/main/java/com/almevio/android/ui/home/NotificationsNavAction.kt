/*
 * Function object that, when invoked, navigates the held controller to the notifications screen
 * route.
 */
package com.almevio.android.ui.home

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

// 알림 화면으로 네비게이션
internal class NotificationsNavAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Notifications.route)
    }
}
