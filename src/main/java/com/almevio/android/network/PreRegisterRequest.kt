/*
 * Request body carrying only the email address for pre-registration.
 */
package com.almevio.android.network

data class PreRegisterRequest(val email: String)
