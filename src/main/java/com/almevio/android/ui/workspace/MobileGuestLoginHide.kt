/*
 * Clears the shared login flag to false without touching page state or calling onLogin.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileGuestLoginHide(
    private val loginState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        loginState.value = false
    }
}
