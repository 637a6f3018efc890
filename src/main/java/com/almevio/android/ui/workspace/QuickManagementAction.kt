/*
 * Callback that passes the quick management screen to the supplied onNavigate.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.ui.navigation.Screen

private class QuickManagementAction(private val onNavigate: (Screen) -> Unit) : () -> Unit {
    override fun invoke() = onNavigate(Screen.QuickManagement)
}
