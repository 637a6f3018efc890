/*
 * Writes each edited email into shared Compose state, then clears the view model's error so stale
 * messages vanish while typing.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class EmailChanged(
    private val viewModel: LoginViewModel,
    private val emailState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        emailState.value = it
        viewModel.clearError()
    }
}
