/*
 * Stores a newly typed captcha answer in its field state, then clears the view model's error. Any
 * shown error therefore disappears as soon as the user edits.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class UpdateCaptchaAnswer(
    private val viewModel: LoginViewModel,
    private val captchaAnswerState: MutableState<String>,
) : Lambda<Unit>(1),
    Function1<String, Unit> {
    override fun invoke(p1: String) {
        val it = p1
        captchaAnswerState.value = it
        viewModel.clearError()
    }
}
