/*
 * Keeps one logged-in account's email, token and user, keyed by email.
 */
package com.almevio.android.data.model

data class SavedAccount(
    val email: String,
    val token: String,
    val userInfo: User,
    val lastLoginTime: Long = System.currentTimeMillis()
) {
    /**
     * A null or empty nickname falls back to the email.
     */
    val displayName: String
        get() = userInfo.nickname?.takeIf { it.isNotEmpty() } ?: email

    val id: String
        get() = email
}
