/*
 * Clears the shared confirmLogout flag without logging out. It is the cancel counterpart of
 * MeContentLogoutConfirmAction.
 */
package com.almevio.android.ui.me

import androidx.compose.runtime.MutableState

/** Dismisses the logout confirmation. */
internal class MeContentDismissLogoutAction(
    private val confirmLogout: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { confirmLogout.value = false }
}
