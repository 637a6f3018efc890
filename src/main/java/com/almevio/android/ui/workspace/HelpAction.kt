/*
 * Wraps navigation to the Help screen as a zero-argument function object.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.ui.navigation.Screen

class HelpAction(private val onNavigate: (Screen) -> Unit) : Function0<Unit> {
    override fun invoke() { onNavigate(Screen.Help) }
}
