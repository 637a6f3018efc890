/*
 * Function object that, each time it is invoked, passes Screen.AccountSwitcher to the supplied
 * navigation callback.
 */
package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

internal class OpenAccountSwitcher(private val onNavigate: (Screen) -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigate(Screen.AccountSwitcher)
    }
}
