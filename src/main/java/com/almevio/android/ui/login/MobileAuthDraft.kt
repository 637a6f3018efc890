/*
 * Holds login and registration form input; every field defaults to empty or false.
 */
package com.almevio.android.ui.login

data class MobileAuthDraft(
    val email: String = "",
    val password: String = "",
    val nickname: String = "",
    val code: String = "",
    val answer: String = "",
    val rememberEmail: Boolean = false
)
