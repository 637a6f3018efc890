/*
 * Describes one queued WeChat request by id and kind, and its toString hides every credential
 * field from logs.
 */
package com.almevio.android.ui.login

import java.util.UUID

class MobileWechatWork(
    val id: UUID,
    val kind: Kind,
    val code: String,
    val email: String,
    val temporaryCredential: String
) {
    enum class Kind { EXCHANGE, SEND_CODE, BIND }

    override fun toString() = "MobileWechatWork(credential fields redacted)"
}
