/*
 * Configures tab navigation: pops back to Home while saving the popped screens' state, reuses an
 * entry already on top, and restores any saved state.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavOptionsBuilder
import com.almevio.android.ui.navigation.Screen

private object BottomNavigationOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo(Screen.Home.route) {
            saveState = true
        }
        options.launchSingleTop = true
        options.restoreState = true
    }
}
