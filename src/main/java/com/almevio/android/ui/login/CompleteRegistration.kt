/*
 * Collects four text field values and passes them to the view model's registration call in one
 * step.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class CompleteRegistration(
    private val viewModel: LoginViewModel,
    private val emailState: MutableState<String>,
    private val nicknameState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val captchaAnswerState: MutableState<String>,
) : Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke() {
        // Email and nickname are trimmed, but password and captcha answer go as typed. Leading or
        // trailing spaces in a password are therefore kept.
        viewModel.completeRegistration(
            emailState.value.trim(),
            nicknameState.value.trim(),
            passwordState.value,
            captchaAnswerState.value,
        )
    }
}
