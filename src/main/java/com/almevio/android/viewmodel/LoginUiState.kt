/*
 * The state LoginViewModel shows: a request in flight, its error or notice, a finished sign-in
 * with its reply, and a verified registration email.
 */
package com.almevio.android.viewmodel

import com.almevio.android.data.model.LoginResponse

data class LoginUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val loginSuccess: Boolean = false,
    val loginResponse: LoginResponse? = null,
    val emailVerified: Boolean = false
)
