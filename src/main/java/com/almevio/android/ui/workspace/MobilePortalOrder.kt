/*
 * Turns one order JSON object into a display record, and derives a pending flag and a Chinese
 * status label from the raw status string.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

data class MobilePortalOrder(val id: String, val plan: String, val amount: String, val status: String, val created: String) {
    val pending: Boolean get() = status == "pending"
    /**
     * Any status outside the three mapped keys, including an empty one, gets the fallback label.
     */
    val label: String get() = mapOf("pending" to "等待付款或平台确认", "paid" to "已付款", "cancelled" to "已取消")[status] ?: "状态待核对"
    companion object {
        /**
         * Throws when orderNo is missing or blank. Amount becomes "—" if it is absent, NaN,
         * infinite or negative. Created keeps only its first ten characters.
         */
        fun parse(v: JsonObject) = MobilePortalOrder(
            id = libString(v["orderNo"])?.takeIf(String::isNotBlank) ?: error("订单缺少编号"),
            plan = libString(v["planType"]).orEmpty(),
            amount = libNumber(v["amount"])?.takeIf { !it.isInfinite() && !it.isNaN() && it >= 0 }?.let(MobilePortalRules::money) ?: "—",
            status = libString(v["paymentStatus"]).orEmpty(),
            created = libString(v["createdAt"]).orEmpty().take(10),
        )
    }
}
