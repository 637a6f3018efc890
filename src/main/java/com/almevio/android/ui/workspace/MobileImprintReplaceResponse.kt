/*
 * Fetches the snapshot day's review with a client built from the token and returns the raw
 * response unchecked.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.ApiResponse
import com.almevio.android.data.model.DailyReview
import retrofit2.Response

internal suspend fun loadMobileImprintReview(
    token: String,
    snapshot: MobileImprintState,
): Response<ApiResponse<DailyReview>> = MobileImprintRequests.api(token).getDailyReview(snapshot.day)
