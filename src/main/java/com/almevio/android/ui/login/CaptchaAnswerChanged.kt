/*
 * Keeps the registration captcha answer in shared Compose state and clears the view model's error
 * on every keystroke so stale messages go away.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class CaptchaAnswerChanged(
    private val viewModel: LoginViewModel,
    private val captchaAnswerState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        captchaAnswerState.value = it
        viewModel.clearError()
    }
}
