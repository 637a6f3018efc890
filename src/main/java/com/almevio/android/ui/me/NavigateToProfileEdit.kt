/*
 * Callable that, each time it is invoked, passes the profile edit screen to the navigation
 * callback.
 */
package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

internal class NavigateToProfileEdit(private val onNavigate: (Screen) -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigate(Screen.ProfileEdit)
    }
}
