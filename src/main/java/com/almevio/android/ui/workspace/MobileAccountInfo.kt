/*
 * Builds a MobileAccountInfo from an account response, unwrapping it through
 * MobileLibraryRules.data and reading each field with libNumber or libString. A missing or
 * non-positive id, or a missing email, throws IllegalStateException. Other missing fields fall
 * back to empty strings, or to "auto" for timezone.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

data class MobileAccountInfo(
    val id: Int,
    val nickname: String,
    val email: String,
    val avatar: String,
    val timezone: String,
    val joined: String,
) {
    companion object {
        fun parse(response: JsonObject): MobileAccountInfo {
            val root = MobileLibraryRules.data(response)
            // The profile may be wrapped in a "user" object or sit directly in the data object.
            val user = root.get("user") as? JsonObject ?: root
            // A missing, non-numeric, zero or negative id is rejected.
            val id = libNumber(user.get("id"))?.toInt()?.takeIf { it > 0 }
                ?: throw IllegalStateException("账号资料格式无法识别")
            val email = libString(user.get("email")) ?: throw IllegalStateException("账号邮箱无法识别")
            // joined keeps only the first ten characters of createdAt, which is the yyyy-MM-dd
            // part when createdAt is an ISO timestamp.
            return MobileAccountInfo(
                id = id,
                nickname = libString(user.get("nickname")).orEmpty(),
                email = email,
                avatar = libString(user.get("avatar")).orEmpty(),
                timezone = libString(user.get("timezone")) ?: "auto",
                joined = libString(user.get("createdAt")).orEmpty().take(10),
            )
        }
    }
}
