/*
 * Click handler that navigates to the TagManagement screen on every call.
 */
package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

internal class OpenTagManagement(private val onNavigate: (Screen) -> Unit) : Function0<Unit> {
    override fun invoke() = onNavigate(Screen.TagManagement)
}
