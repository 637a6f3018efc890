/*
 * Callback that navigates the supplied controller to the analytics screen by its route.
 */
package com.almevio.android.ui.home

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

internal class NavigateToAnalytics(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Analytics.route)
    }
}
