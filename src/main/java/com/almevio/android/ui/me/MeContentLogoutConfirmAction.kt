/*
 * Runs when logout is confirmed. It clears confirmLogout before calling onLogout, so the flag is
 * already false whatever onLogout then does.
 */
package com.almevio.android.ui.me

import androidx.compose.runtime.MutableState

/** Confirms logout: closes the confirmation, then logs out. */
internal class MeContentLogoutConfirmAction(
    private val onLogout: () -> Unit,
    private val confirmLogout: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmLogout.value = false
        onLogout()
    }
}
