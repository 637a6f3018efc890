/*
 * Loads one day's review as a Result: null for a 404, the review for a successful envelope,
 * failure otherwise, while cancellation propagates.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.DailyReview
import com.almevio.android.network.ApiService

import java.util.concurrent.CancellationException

internal suspend fun loadDailyReview(requestApi: ApiService, selected: String): Result<DailyReview?> {
    return try {
        val response = requestApi.getDailyReview(selected)
        // Returning early keeps a missing review distinct from a failed read.
        if (response.code() == 404) return Result.success(null)
        val body = response.body()
            ?.takeIf { response.isSuccessful && it.success }
            ?.data
        if (body == null) error("正文未能读取")
        Result.success(body)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }
}
