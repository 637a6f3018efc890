/*
 * Body of POST analytics/ai-report: the period key, the analysis type and the period's first and
 * last day (yyyy-MM-dd).
 */
package com.almevio.android.network

import com.google.gson.annotations.SerializedName

data class AnalyticsAIReportRequest(
    @SerializedName("period") val period: String,
    @SerializedName("analysisType") val analysisType: String,
    @SerializedName("startDate") val startDate: String,
    @SerializedName("endDate") val endDate: String
)
