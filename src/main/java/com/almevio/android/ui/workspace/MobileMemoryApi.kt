/*
 * The voice dialog's organize call: sends the spoken text of one day to ai/organize-voice-review
 * with the stored session token and hands back the raw and the organized text.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.network.OrganizeVoiceReviewRequest
import com.almevio.android.utils.TokenManager

class MobileMemoryApi(private val tokenManager: TokenManager) {
    data class Organized(val raw_text: String?, val organized_text: String?)

    suspend fun organize(rawText: String, date: String): Organized {
        val response = MobileImprintRequests.api(tokenManager.token).organizeVoiceReview(OrganizeVoiceReviewRequest(rawText, date))
        val data = response.body()?.takeIf { response.isSuccessful && it.success }?.data ?: error("AI整理未完成")
        return Organized(rawText, data.organizedContent)
    }
}
