/*
 * Selects the Me tab by passing its route to the onSelectTab callback supplied by the caller.
 */
package com.almevio.android.ui.home

import com.almevio.android.ui.navigation.Screen

@Suppress("KotlinFunctionalInterfaceFix")
private class OpenMeTab(
    private val onSelectTab: (String) -> Unit,
) : Function0<Unit> {
    @Suppress("KotlinFunctionalInterfaceFix")
    override fun invoke() {
        onSelectTab(Screen.Me.route)
    }
}
