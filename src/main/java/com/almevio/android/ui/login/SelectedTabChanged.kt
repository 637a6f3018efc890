/*
 * Records which login tab is selected in shared state and clears any error, so a message from one
 * tab does not linger after switching.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class SelectedTabChanged(
    private val viewModel: LoginViewModel,
    private val selectedTabState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        selectedTabState.value = it
        viewModel.clearError()
    }
}
