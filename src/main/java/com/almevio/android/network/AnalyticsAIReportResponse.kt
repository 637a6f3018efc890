/*
 * Reply data of POST analytics/ai-report: the report text and the AI quota after the call.
 */
package com.almevio.android.network

import com.google.gson.annotations.SerializedName

data class AnalyticsAIReportResponse(
    @SerializedName("report") val report: String = "",
    @SerializedName("quotaInfo") val quotaInfo: QuotaInfo? = null
)
