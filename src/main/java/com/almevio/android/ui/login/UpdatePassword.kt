/*
 * Writes the typed password into its field state and then clears the view model's error, so the
 * message does not outlive the edit.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class UpdatePassword(
    private val viewModel: LoginViewModel,
    private val passwordState: MutableState<String>,
) : Lambda<Unit>(1),
    Function1<String, Unit> {
    override fun invoke(p1: String) {
        val it = p1
        passwordState.value = it
        viewModel.clearError()
    }
}
