/*
 * Submits the login form by choosing one of two view model login calls based on the selected tab
 * value.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class SubmitLogin(
    private val viewModel: LoginViewModel,
    private val selectedTabState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val emailCodeState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val captchaAnswerState: MutableState<String>,
) : Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke() {
        // Only the exact string "emailCode" picks code login. Any other value, including an empty
        // or differently cased one, falls through to password login with the captcha.
        if (selectedTabState.value == "emailCode") {
            // Only the email is trimmed; the code is sent as typed.
            viewModel.loginWithCode(emailState.value.trim(), emailCodeState.value)
        } else {
            viewModel.loginWithPassword(
                emailState.value.trim(),
                passwordState.value,
                captchaAnswerState.value,
            )
        }
    }
}
