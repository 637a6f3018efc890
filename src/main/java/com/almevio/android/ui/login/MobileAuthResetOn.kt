/*
 * Callback that raises a reset flag by setting its state to true.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState

internal class MobileAuthResetOn(
    private val resetState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { resetState.value = true }
}
