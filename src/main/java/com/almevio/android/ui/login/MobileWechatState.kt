/*
 * Holds the WeChat sign-in screen's phase, error text and code email; busy is true while any of
 * four request phases is in flight.
 */
package com.almevio.android.ui.login

data class MobileWechatState(
    val phase: MobileWechatPhase = MobileWechatPhase.IDLE,
    val error: String? = null,
    val codeEmail: String = "",
) {
    val busy: Boolean
        get() = phase in setOf(
            MobileWechatPhase.AUTHORIZING,
            MobileWechatPhase.EXCHANGING,
            MobileWechatPhase.SENDING_CODE,
            MobileWechatPhase.BINDING
        )
}
