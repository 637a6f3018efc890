/*
 * Opens the VIP subscription screen by navigating the given NavHostController to the
 * VipSubscription route when invoked.
 */
package com.almevio.android.ui.home

import androidx.navigation.NavHostController

import com.almevio.android.ui.navigation.Screen

@Suppress("KotlinFunctionalInterfaceFix")
private class OpenVipSubscription(
    private val navController: NavHostController,
) : Function0<Unit> {
    @Suppress("KotlinFunctionalInterfaceFix")
    override fun invoke() {
        navController.navigate(Screen.VipSubscription.route)
    }
}
