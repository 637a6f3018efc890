/*
 * Keeps total and remaining as raw JSON so that either strings or numbers parse, converts them to
 * strings on every read, and hasLimit decides from that string form.
 */
package com.almevio.android.network

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

/**
 * 配额信息（字段为 total / remaining）
 *
 * total / remaining 可能是字符串（如 "无限"）或整数，
 * 使用 JsonElement 接收，再统一转换为字符串以兼容两种类型。
 */
data class QuotaInfo(
    @SerializedName("used")    val used: Int = 0,
    @SerializedName("total")   val totalRaw: JsonElement? = null,
    @SerializedName("remaining") val remainingRaw: JsonElement? = null,
    @SerializedName("isPaidUser") val isPaidUser: Boolean = false
) {
    /** total 的实际字符串值（"无限" 或数字字符串） */
    val total: String get() = jsonElementToString(totalRaw)
    /** remaining 的实际字符串值 */
    val remaining: String get() = jsonElementToString(remainingRaw)

    /** hasLimit：非付费用户且 total 是有效的非负数字时为 true */
    val hasLimit: Boolean get() {
        // Paid users are never limited, whatever total holds.
        if (isPaidUser) return false
        val t = total
        if (t == "无限") return false
        // A non-numeric string gives null, so there is no limit, and "-1" parses but fails the n
        // >= 0 check, so it also means no limit.
        val n = t.toIntOrNull()
        return n != null && n >= 0
    }

    /** 将 JsonElement 安全转为字符串：支持 JsonPrimitive(string/number) / null / JsonNull */
    private fun jsonElementToString(el: JsonElement?): String {
        // An absent or JSON-null value becomes "0", so for an unpaid user hasLimit reports a limit
        // with a total of zero.
        if (el == null || el.isJsonNull) return "0"
        return try {
            when {
                el.isJsonPrimitive -> {
                    val prim: JsonPrimitive = el.asJsonPrimitive
                    when {
                        prim.isString -> prim.asString
                        // asInt drops the fraction, so 5.7 becomes "5", and any conversion error
                        // falls to the catch and yields "0".
                        prim.isNumber -> prim.asInt.toString()
                        else -> "0"
                    }
                }
                else -> "0"
            }
        } catch (_: Exception) { "0" }
    }
}
