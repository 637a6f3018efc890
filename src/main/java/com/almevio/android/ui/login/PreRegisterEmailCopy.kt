/*
 * Behaves exactly like PreRegisterEmail: it sends the trimmed email field value to the view
 * model's pre-registration call.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.LoginViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class PreRegisterEmailCopy(
    private val viewModel: LoginViewModel,
    private val emailState: MutableState<String>,
) : Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke() {
        viewModel.preRegister(emailState.value.trim())
    }
}
