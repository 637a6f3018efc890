/*
 * Flips the shared show-password flag on each call, so two calls return it to its starting value.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState

internal class TogglePasswordVisibility(
    private val showPasswordState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPasswordState.value = !showPasswordState.value
    }
}
