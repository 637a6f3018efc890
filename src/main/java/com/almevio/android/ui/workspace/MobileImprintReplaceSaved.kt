/*
 * Saves the given text as the snapshot day's review after passing it through
 * MobileImprintRules.paragraphs, and returns the raw response for the caller to check.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.ApiResponse
import com.almevio.android.data.model.DailyReview
import com.almevio.android.network.SaveReviewRequest
import retrofit2.Response

internal suspend fun saveMobileImprintReview(
    token: String,
    snapshot: MobileImprintState,
    paragraphs: String,
): Response<ApiResponse<DailyReview>> = MobileImprintRequests.api(token).saveDailyReview(
    snapshot.day,
    SaveReviewRequest(MobileImprintRules.paragraphs(paragraphs)),
)
