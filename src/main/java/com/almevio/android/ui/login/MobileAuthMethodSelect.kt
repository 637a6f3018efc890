/*
 * Click handler that selects the auth method at position idx by writing that index into the shared
 * int state, guarded by the busy flag.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableIntState

internal class MobileAuthMethodSelect(
    private val state: MobileAuthState,
    private val idx: Int,
    private val methodState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The method cannot be switched while a request is running.
        if (!state.busy) {
            methodState.intValue = idx
        }
    }
}
