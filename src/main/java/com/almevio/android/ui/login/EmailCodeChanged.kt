/*
 * Stores each edited emailed login code in shared state and clears the view model's error;
 * LoginClick later sends this value untrimmed.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class EmailCodeChanged(
    private val viewModel: LoginViewModel,
    private val emailCodeState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        emailCodeState.value = it
        viewModel.clearError()
    }
}
