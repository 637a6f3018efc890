/*
 * Click handler that navigates to Analytics on every call, regardless of state.
 */
package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

internal class OpenAnalyticsAction(private val onNavigate: (Screen) -> Unit) : Function0<Unit> {
    override fun invoke() = onNavigate(Screen.Analytics)
}
