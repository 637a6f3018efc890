/*
 * Pushes the same VipSubscription route as VipSubscriptionNavigation, as a separate no-argument
 * callback instance on each invocation.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

class VipSubscriptionNavigation2(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.VipSubscription.route)
    }
}
