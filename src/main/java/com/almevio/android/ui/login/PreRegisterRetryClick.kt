/*
 * Retries pre-registration by sending the same trimmed email as the first click, so both calls
 * behave exactly alike.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class PreRegisterRetryClick(
    private val viewModel: LoginViewModel,
    private val emailState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        viewModel.preRegister(emailState.value.trim())
    }
}
