/*
 * Navigates to Analytics only when active is false; otherwise a call does nothing.
 */
package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

internal class OpenAnalyticsIfInactive(private val active: Boolean, private val onNavigate: (Screen) -> Unit) : Function0<Unit> {
    override fun invoke() {
        if (!active) onNavigate(Screen.Analytics)
    }
}
