/*
 * Hides the logout prompt before calling onLogout, so the prompt state is already false when
 * onLogout runs.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class LogoutAction(
    private val onLogout: () -> Unit,
    private val logout: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        logout.value = false
        onLogout()
    }
}
