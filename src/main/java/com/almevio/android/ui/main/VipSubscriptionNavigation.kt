/*
 * A no-argument callback that pushes the VIP subscription route; as a Function0 it fits anywhere a
 * plain () -> Unit is expected.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

internal class VipSubscriptionNavigation(
    private val navController: NavHostController
) : Function0<Unit> {

    override fun invoke() {
        navController.navigate(Screen.VipSubscription.route)
    }
}
