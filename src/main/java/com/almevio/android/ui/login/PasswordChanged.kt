/*
 * Writes each edited password into shared state without trimming it and clears the view model's
 * error so old messages disappear.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class PasswordChanged(
    private val viewModel: LoginViewModel,
    private val passwordState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        passwordState.value = it
        viewModel.clearError()
    }
}
