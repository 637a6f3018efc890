/*
 * Navigates to Analytics on every call, the same as OpenAnalyticsAction.
 */
package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

internal class OpenAnalyticsRow(private val onNavigate: (Screen) -> Unit) : Function0<Unit> {
    override fun invoke() = onNavigate(Screen.Analytics)
}
