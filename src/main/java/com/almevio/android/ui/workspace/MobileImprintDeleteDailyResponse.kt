/*
 * Sends the delete request for one day's entry with the given token and returns the raw Retrofit
 * response.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.ApiResponse

import retrofit2.Response

internal suspend fun deleteDailyResponse(token: String, day: String): Response<ApiResponse<Any>> =
    MobileImprintRequests.api(token).deleteDailyReview(day)
