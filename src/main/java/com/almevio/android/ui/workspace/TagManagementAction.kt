/*
 * Callback that navigates to the tag management screen through onNavigate.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.ui.navigation.Screen

private class TagManagementAction(private val onNavigate: (Screen) -> Unit) : () -> Unit {
    override fun invoke() = onNavigate(Screen.TagManagement)
}
