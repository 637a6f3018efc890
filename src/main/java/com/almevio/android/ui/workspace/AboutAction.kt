/*
 * Adapts the navigate callback into a zero-argument action that always opens About.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.ui.navigation.Screen

class AboutAction(private val onNavigate: (Screen) -> Unit) : Function0<Unit> {
    override fun invoke() { onNavigate(Screen.About) }
}
