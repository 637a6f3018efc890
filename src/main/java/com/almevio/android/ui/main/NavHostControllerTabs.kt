/*
 * Navigation helpers of the main shell: a tab switch that keeps Home (where every tab is drawn)
 * and its state, and the jump to the membership page used by LocalOpenMembership.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

// Returns the NavHost to Home so the selected tab is visible even when a fullscreen route was
// opened above it; the tab itself is drawn from selectedTab by the Home destination.
internal fun NavHostController.switchTabPreservingState(route: String) {
    if (currentBackStackEntry?.destination?.route != Screen.Home.route) {
        // With inclusive=false, every entry above Home is removed and Home itself stays; if Home
        // is not on the stack, the call pops nothing and only the tab change takes effect.
        popBackStack(Screen.Home.route, inclusive = false)
    }
}

// Opens the membership page; a second request while it is on top adds no entry.
internal fun NavHostController.openMembership() {
    navigate(Screen.VipSubscription.route) { launchSingleTop = true }
}
