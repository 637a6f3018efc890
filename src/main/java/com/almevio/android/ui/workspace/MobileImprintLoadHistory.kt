/*
 * Fetches review summaries and named days for a date range and wraps both in one Result; any
 * failure other than cancellation becomes Result.failure.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.MobileDayName
import com.almevio.android.network.ApiService

import java.util.concurrent.CancellationException

internal suspend fun loadHistory(requestApi: ApiService, start: String, end: String): Result<Pair<List<MobileImprintSummary>, Map<String, MobileDayName>>> {
    return try {
        val response = requestApi.getDailyReviewSummaries(start, end)
        val body = response.body()
            ?.takeIf { response.isSuccessful && it.success }
            ?.data
            ?: error("历史未能读取")
        // Each summary date's first ten characters must pass validDay, or check throws and the
        // whole load fails.
        body.forEach { check(MobileTodoEditorRules.validDay(it.date.take(10))) }
        val namedDays = requestApi.getMobileDayNames(start, end)
        check(namedDays.isSuccessful)
        Result.success(Pair(body, namedDays.body() ?: emptyMap()))
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }
}
