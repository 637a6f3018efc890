/*
 * An exception that carries an HTTP status, an optional server code and the server's message. Its
 * message is the trimmed server text when there is any, otherwise a fixed text chosen by status.
 * rejected tells a real refusal apart from an outcome that is still unknown.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonElement
import com.google.gson.JsonParser

class MobileSocialHTTPError(
    val status: Int,
    val code: String = "",
    val serverMessage: String? = null,
) : Exception(messageFor(status, serverMessage)) {

    /**
     * Any 4xx status except 408 (Request Timeout) counts as a refusal by the
     * server rather than an unconfirmed outcome.
     */
    val rejected: Boolean get() = status in 400..499 && status != 408

    companion object {
        /**
         * Blank, non-object or unparsable input gives an empty code and a null message. "message"
         * wins over "error", so {"code":"X","error":" busy "} gives ("X", "busy").
         */
        fun parseServerPayload(raw: String?): Pair<String, String?> {
            if (raw.isNullOrBlank()) return "" to null
            return try {
                val object_ = JsonParser().parse(raw).takeIf { it.isJsonObject }?.asJsonObject
                    ?: return "" to null
                val code = object_.get("code")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
                val message = object_.get("message").trimmedText()
                    ?: object_.get("error").trimmedText()
                code to message
            } catch (e: Throwable) {
                "" to null
            }
        }

        private fun JsonElement?.trimmedText(): String? {
            if (this == null || !isJsonPrimitive) return null
            return asString.trim().takeIf { it.isNotEmpty() }
        }

        /**
         * Server text that is blank after trimming is ignored. A status without its own case, such
         * as 500, gets the generic text.
         */
        private fun messageFor(status: Int, serverMessage: String?): String {
            serverMessage?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            return when (status) {
                401 -> "登录已过期，请重新登录。"
                404 -> "服务或内容暂不可用，请稍后重试。"
                409 -> "内容已在其他端更新，请重新读取后确认。"
                else -> "本次操作未确认，请刷新核对。"
            }
        }
    }
}
