/*
 * Opens the notifications screen by navigating the given NavHostController to the Notifications
 * route each time it is invoked.
 */
package com.almevio.android.ui.home

import androidx.navigation.NavHostController

import com.almevio.android.ui.navigation.Screen

@Suppress("KotlinFunctionalInterfaceFix")
private class OpenNotifications(
    private val navController: NavHostController,
) : Function0<Unit> {
    @Suppress("KotlinFunctionalInterfaceFix")
    override fun invoke() {
        navController.navigate(Screen.Notifications.route)
    }
}
