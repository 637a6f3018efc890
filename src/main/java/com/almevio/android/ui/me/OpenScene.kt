/*
 * Click handler that always navigates to the Scene screen.
 */
package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

internal class OpenScene(private val onNavigate: (Screen) -> Unit) : Function0<Unit> {
    override fun invoke() = onNavigate(Screen.Scene)
}
