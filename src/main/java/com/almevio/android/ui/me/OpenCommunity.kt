/*
 * Function object that, when invoked, asks the supplied callback to navigate to Screen.Community.
 */
package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

internal class OpenCommunity(private val onNavigate: (Screen) -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigate(Screen.Community)
    }
}
