/*
 * Works like EmailChanged: stores each typed email in the given state and clears the view model's
 * error so messages never go stale.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class EmailChangedSecond(
    private val viewModel: LoginViewModel,
    private val emailState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        emailState.value = it
        viewModel.clearError()
    }
}
