/*
 * Pairs a challenge identifier with its displayed text as one immutable value.
 */
package com.almevio.android.ui.login

data class MobileAuthChallenge(
    val id: String,
    val text: String
)
