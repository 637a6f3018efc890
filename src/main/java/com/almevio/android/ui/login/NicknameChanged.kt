/*
 * Writes each edited nickname into shared Compose state and clears the view model's error so old
 * messages disappear while typing.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel

internal class NicknameChanged(
    private val viewModel: LoginViewModel,
    private val nicknameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        nicknameState.value = it
        viewModel.clearError()
    }
}
