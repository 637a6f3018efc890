/*
 * Sets the shared login flag to true; Compose readers of that state then recompose.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileGuestLoginShow(
    private val loginState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        loginState.value = true
    }
}
