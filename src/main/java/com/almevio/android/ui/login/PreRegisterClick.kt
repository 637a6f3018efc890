/*
 * Starts pre-registration with the current email, trimmed of surrounding whitespace so stray
 * spaces never reach the view model.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class PreRegisterClick(
    private val viewModel: LoginViewModel,
    private val emailState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        viewModel.preRegister(emailState.value.trim())
    }
}
