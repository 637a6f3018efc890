/*
 * Sealed set of reply kinds, where only Challenge and Verified carry data: a challenge or a
 * boolean.
 */
package com.almevio.android.ui.login

sealed class MobileAuthReply {
    data class Challenge(val value: MobileAuthChallenge) : MobileAuthReply()
    object Sent : MobileAuthReply()
    data class Verified(val yes: Boolean) : MobileAuthReply()
    object Authenticated : MobileAuthReply()
    object Done : MobileAuthReply()
}
