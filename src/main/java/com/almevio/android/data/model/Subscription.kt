/*
 * Holds a subscription record whose fields Gson maps through the SerializedName keys. The defaults
 * describe an inactive free plan. The helper methods derive paid status, a display label and an
 * icon from planType and isActive.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class Subscription(
    @SerializedName("planType")
    val planType: String = "free",
    @SerializedName("status")
    val status: String = "inactive",
    @SerializedName("startDate")
    val startDate: String? = null,
    @SerializedName("endDate")
    val endDate: String? = null,
    @SerializedName("isActive")
    val isActive: Boolean = false,
    @SerializedName("canExport")
    val canExport: Boolean = false,
    @SerializedName("remainingDays")
    val remainingDays: Int? = null,
    @SerializedName("aiSummaryQuotaTotal")
    val aiSummaryQuotaTotal: Int? = null,
    @SerializedName("aiSummaryQuotaRemaining")
    val aiSummaryQuotaRemaining: Int? = null,
    @SerializedName("aiAnalysisQuotaTotal")
    val aiAnalysisQuotaTotal: Int? = null,
    @SerializedName("aiAnalysisQuotaRemaining")
    val aiAnalysisQuotaRemaining: Int? = null
) {
    /**
     * Paid only when both checks pass, so an active "free" record and an inactive "yearly" record
     * both return false.
     */
    fun isPaidUser(): Boolean = isActive && planType != "free"

    /**
     * Unrecognized plan types, "free" included, fall back to the ordinary-user label.
     */
    fun getPlanDisplayName(): String = when (planType) {
        "monthly" -> "月度会员"
        "yearly" -> "年度会员"
        "lifetime" -> "终身会员"
        else -> "普通用户"
    }

    /**
     * Unknown plan types, "free" included, return an empty string rather than null.
     */
    fun getVIPIcon(): String = when (planType) {
        "monthly" -> "👑"
        "yearly" -> "💎"
        "lifetime" -> "⭐"
        else -> ""
    }
}
