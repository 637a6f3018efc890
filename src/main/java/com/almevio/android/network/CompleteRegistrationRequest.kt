/*
 * Bundles sign-up email, nickname and password with a captcha id and its answer.
 */
package com.almevio.android.network

data class CompleteRegistrationRequest(
    val email: String,
    val nickname: String,
    val password: String,
    val captchaId: String,
    val captchaAnswer: String
)
