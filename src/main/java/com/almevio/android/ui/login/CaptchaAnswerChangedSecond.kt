/*
 * Works like CaptchaAnswerChanged: keeps the typed captcha answer in the given state and clears
 * the view model's error on every keystroke.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class CaptchaAnswerChangedSecond(
    private val viewModel: LoginViewModel,
    private val captchaAnswerState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        captchaAnswerState.value = it
        viewModel.clearError()
    }
}
