/*
 * Sends the spoken source text for one day to the organize-review endpoint, then fills the preview
 * state with either the cleaned result or the untouched source. Both branches end in the "preview"
 * phase. Nothing is written unless live(owner, tokens, active) returns true after the request.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.network.OrganizeVoiceReviewRequest
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException

suspend fun organizeVoice(
    owner: String,
    source: String,
    day: String,
    tokens: TokenManager,
    active: MutableState<Boolean>,
    original: MutableState<String>,
    text: MutableState<String>,
    message: MutableState<String>,
    phase: MutableState<String>
) {
    val organized = try {
        val response = MobileImprintRequests.api(owner).organizeVoiceReview(
            OrganizeVoiceReviewRequest(source, day)
        )
        // A non-success HTTP status, a false success flag, or missing or blank content makes
        // error() throw, and the generic catch turns that into null.
        response.body()?.takeIf { response.isSuccessful && it.success }
            ?.data?.organizedContent?.trim()?.takeIf { it.isNotEmpty() }
            ?: error("AI整理未完成")
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not swallowed into the null fallback.
        throw e
    } catch (e: Exception) {
        null
    }
    if (!live(owner, tokens, active)) return
    // Without an organized result the original text is kept for preview.
    organized?.let {
        original.value = source
        text.value = it
        message.value = "已整理，确认后应用。"
        phase.value = "preview"
    } ?: run {
        text.value = source
        message.value = "AI整理未完成，原文已保留。"
        phase.value = "preview"
    }
}
