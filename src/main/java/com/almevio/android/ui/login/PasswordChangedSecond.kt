/*
 * Works like PasswordChanged: stores each typed password untrimmed in the given state and clears
 * the view model's error on every edit.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class PasswordChangedSecond(
    private val viewModel: LoginViewModel,
    private val passwordState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        passwordState.value = it
        viewModel.clearError()
    }
}
