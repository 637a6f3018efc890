/*
 * Asks the view model whether the trimmed email in shared state has been verified yet, reading the
 * value at click time.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class CheckEmailVerificationClick(
    private val viewModel: LoginViewModel,
    private val emailState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        viewModel.checkEmailVerification(emailState.value.trim())
    }
}
