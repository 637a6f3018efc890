/*
 * Names each mobile authentication request: captcha, password reset, code or password login, and
 * registration steps.
 */
package com.almevio.android.ui.login

enum class MobileAuthAction {
    CAPTCHA,
    RESET_PASSWORD,
    SEND_CODE,
    CODE_LOGIN,
    PASSWORD_LOGIN,
    SEND_REGISTRATION,
    CHECK_REGISTRATION,
    COMPLETE_REGISTRATION
}
