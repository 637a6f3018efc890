/*
 * Stops the view model's email-verification polling when the surrounding DisposableEffect leaves
 * composition or its keys change.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.DisposableEffectResult
import com.almevio.android.viewmodel.LoginViewModel

class StopEmailVerificationOnDispose(
    private val viewModel: LoginViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopEmailVerificationPolling()
    }
}
