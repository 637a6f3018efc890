/*
 * Submits registration by reading all four shared field states at click time and passing them to
 * the view model in one call.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class CompleteRegistrationClick(
    private val viewModel: LoginViewModel,
    private val emailState: MutableState<String>,
    private val nicknameState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val captchaAnswerState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        viewModel.completeRegistration(
            emailState.value.trim(),
            nicknameState.value.trim(),
            passwordState.value,
            captchaAnswerState.value
        )
    }
}
