/*
 * Finishes login by first clearing the login flag and the page state, then calling the optional
 * onLogin callback, which is skipped when null.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileGuestLoginDone(
    private val onLogin: (() -> Unit)?,
    private val loginState: MutableState<Boolean>,
    private val pageState: MutableState<MobilePublicPage?>,
) : () -> Unit {
    override fun invoke() {
        loginState.value = false
        pageState.value = null
        onLogin?.invoke()
    }
}
