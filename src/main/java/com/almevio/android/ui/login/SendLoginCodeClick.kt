/*
 * Asks the view model to send a login code to the trimmed email read from shared state when
 * clicked.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class SendLoginCodeClick(
    private val viewModel: LoginViewModel,
    private val emailState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        viewModel.sendLoginCode(emailState.value.trim())
    }
}
