/*
 * Asks the view model for a new captcha and reads no field state of its own.
 */
package com.almevio.android.ui.login

import com.almevio.android.viewmodel.LoginViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class RefreshCaptcha(
    private val viewModel: LoginViewModel,
) : Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke() {
        viewModel.getCaptcha()
    }
}
