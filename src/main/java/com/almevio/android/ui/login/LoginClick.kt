/*
 * Submits login, choosing the method from the selected tab state and reading every field's current
 * value at the moment of the click.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class LoginClick(
    private val viewModel: LoginViewModel,
    private val selectedTabState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val emailCodeState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val captchaAnswerState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Only the exact tab value "emailCode" selects code login; any other value falls back to
        // password login, which also sends the captcha answer.
        if (selectedTabState.value == "emailCode") {
            // The email is trimmed here, while the code goes through exactly as it was typed.
            viewModel.loginWithCode(emailState.value.trim(), emailCodeState.value)
        } else {
            viewModel.loginWithPassword(
                emailState.value.trim(),
                passwordState.value,
                captchaAnswerState.value
            )
        }
    }
}
