/*
 * Carries the current password together with its replacement for a password change.
 */
package com.almevio.android.network

data class ChangePasswordRequest(
    val oldPassword: String,
    val newPassword: String
)
