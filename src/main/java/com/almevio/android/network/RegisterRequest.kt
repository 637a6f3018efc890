/*
 * Holds sign-up input: email, password, nickname, and a captcha ID with its answer.
 */
package com.almevio.android.network

data class RegisterRequest(
    val email: String,
    val password: String,
    val nickname: String,
    val captchaId: String,
    val captchaAnswer: String
)
