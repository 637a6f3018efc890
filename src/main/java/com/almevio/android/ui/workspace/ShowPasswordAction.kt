/*
 * Click action that sets the shared password flag to true and never clears it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

class ShowPasswordAction(private val passwordState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        passwordState.value = true
    }
}
