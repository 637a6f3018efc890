/*
 * Adapts LoginViewModel.getCaptcha into a no-argument Unit function that can be passed wherever a
 * callback is expected.
 */
package com.almevio.android.ui.login

import com.almevio.android.viewmodel.LoginViewModel

/**
 * 请求验证码
 */
internal class RequestCaptcha(
    private val viewModel: LoginViewModel
) : Function0<Unit> {

    override fun invoke() {
        viewModel.getCaptcha()
    }
}
