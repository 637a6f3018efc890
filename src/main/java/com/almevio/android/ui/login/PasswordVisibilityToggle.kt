/*
 * Flips a shared Compose boolean on every call, so it works as a no-argument callback.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState

internal class PasswordVisibilityToggle(
    private val showPasswordState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPasswordState.value = !showPasswordState.value
    }
}
