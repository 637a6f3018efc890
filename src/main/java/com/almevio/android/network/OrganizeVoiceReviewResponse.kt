/*
 * Gson-read reply carrying the organized review text, with optional quota details and a word
 * count.
 */
package com.almevio.android.network

import com.google.gson.annotations.SerializedName

data class OrganizeVoiceReviewResponse(@SerializedName("organizedContent") val organizedContent: String, @SerializedName("quotaInfo") val quotaInfo: QuotaInfo? = null, @SerializedName("wordCount") val wordCount: Int? = null)
