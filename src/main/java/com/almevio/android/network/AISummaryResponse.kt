/*
 * Reply data of POST ai/generate-daily-summary: the summary text and the AI quota after the call.
 */
package com.almevio.android.network

import com.google.gson.annotations.SerializedName

data class AISummaryResponse(
    @SerializedName("summary") val summary: String = "",
    @SerializedName("quotaInfo") val quotaInfo: QuotaInfo? = null
)
