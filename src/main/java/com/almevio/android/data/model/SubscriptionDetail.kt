/*
 * Carries AI summary and voice quota counts (total, used and remaining). The defaults are five of
 * each with none used. Unlimited status is judged from the summary total alone.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class SubscriptionDetail(
    @SerializedName("planType")
    val planType: String = "free",
    @SerializedName("isActive")
    val isActive: Boolean = false,
    @SerializedName("aiSummaryQuotaTotal")
    val aiSummaryQuotaTotal: Int = 5,
    @SerializedName("aiSummaryQuotaUsed")
    val aiSummaryQuotaUsed: Int = 0,
    @SerializedName("aiSummaryQuotaRemaining")
    val aiSummaryQuotaRemaining: Int = 5,
    @SerializedName("aiVoiceQuotaTotal")
    val aiVoiceQuotaTotal: Int = 5,
    @SerializedName("aiVoiceQuotaUsed")
    val aiVoiceQuotaUsed: Int = 0,
    @SerializedName("aiVoiceQuotaRemaining")
    val aiVoiceQuotaRemaining: Int = 5,
    @SerializedName("lifetimeMemberCode")
    val lifetimeMemberCode: String? = null,
) {
    /**
     * A summary total of -1 means unlimited; the voice total is never checked.
     */
    fun isUnlimited(): Boolean = aiSummaryQuotaTotal == -1

    /**
     * JvmName stops this getter clashing with the isUnlimited() function's JVM signature.
     */
    val isUnlimited: Boolean @JvmName("unlimited") get() = isUnlimited()
}
