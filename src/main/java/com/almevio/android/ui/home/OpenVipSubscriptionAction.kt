/*
 * A no-argument callback that navigates the given NavHostController to the route of
 * Screen.VipSubscription.
 */
package com.almevio.android.ui.home

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

internal class OpenVipSubscriptionAction(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        navController.navigate(Screen.VipSubscription.route)
    }
}
