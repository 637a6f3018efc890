/*
 * The server's outcomes: a finished session, or a temporary credential with its lifetime for email
 * binding.
 */
package com.almevio.android.ui.login

import com.almevio.android.data.model.User

sealed class MobileWechatReply {
    class Session(val token: String, val user: User) : MobileWechatReply()
    class Email(val credential: String, val expires: Double) : MobileWechatReply()
}
