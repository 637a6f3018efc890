/*
 * Callback that passes the notification settings screen to the supplied onNavigate.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.ui.navigation.Screen

internal class NotificationSettingsAction(private val onNavigate: (Screen) -> Unit) : () -> Unit {
    override fun invoke() = onNavigate(Screen.NotificationSettings)
}
