/*
 * The phases of the login flow, from IDLE through FINISHED.
 */
package com.almevio.android.ui.login

enum class MobileWechatPhase {
    IDLE, AUTHORIZING, EXCHANGING, EMAIL, SENDING_CODE, BINDING, FINISHED
}
