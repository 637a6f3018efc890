/*
 * Function object that, each time it is invoked, passes Screen.Notifications to the supplied
 * navigation callback.
 */
package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

internal class OpenNotifications(private val onNavigate: (Screen) -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigate(Screen.Notifications)
    }
}
