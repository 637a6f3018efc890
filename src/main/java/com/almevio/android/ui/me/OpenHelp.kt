/*
 * Function object that, when invoked, asks the supplied callback to navigate to Screen.Help.
 */
package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

internal class OpenHelp(private val onNavigate: (Screen) -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigate(Screen.Help)
    }
}
