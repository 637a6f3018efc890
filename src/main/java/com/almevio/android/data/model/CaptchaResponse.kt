/*
 * Captcha data mapped from JSON: an id, the captcha as SVG markup, and an expiry; questionText
 * pulls the arithmetic question out of that markup.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class CaptchaResponse(
    @SerializedName("captchaId")
    val id: String,

    @SerializedName("captchaSvg")
    val question: String,

    @SerializedName("expiresIn")
    val expiresIn: Int
) {
    // 从 SVG 中提取问题文本
    val questionText: String
        get() {
            // Captures the text between tags, e.g. ">12 + 5 = ?<" gives "12 + 5 = ?".
            val regex = Regex(">([0-9]+\\s*[+\\-*/]\\s*[0-9]+\\s*=\\s*\\?)<")
            val match = regex.find(question)
            // When there is no match, a fixed fallback label is returned instead of null.
            return match?.groupValues?.get(1) ?: "计算题"
        }
}
