/*
 * Loads one day's review and a range of history summaries, with day names, at the same time. It
 * then writes both into the model's state in a single copy. Each request's failure is held as a
 * Result, so one can fail without hiding the other. Nothing is written when the token or
 * generation no longer matches the model's.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.loadMobileImprint(
    token: String,
    model: MobileImprintViewModel,
    generation: Int,
    start: String,
    end: String,
    selected: String,
) {
    val api = MobileImprintRequests.api(token)
    val one = async {
        runCatching {
            val response = api.getDailyReview(selected)
            // A failed or unsuccessful reply gives null rather than an error, so the day still
            // counts as loaded, just with no review.
            response.body()?.takeIf { response.isSuccessful && it.success }?.data
        }
    }
    val history = async {
        runCatching {
            val response = api.getDailyReviewSummaries(start, end)
            val rows = response.body()?.takeIf { response.isSuccessful && it.success }?.data
                ?: error("历史未能读取")
            // One invalid date, or a failed day-names call, fails the whole history result.
            rows.forEach { check(MobileTodoEditorRules.validDay(it.date.take(10))) }
            val names = api.getMobileDayNames(start, end)
            check(names.isSuccessful)
            rows to names.body().orEmpty()
        }
    }
    val imprint = one.await()
    val summaries = history.await()
    ensureActive()
    // A newer login or a newer load makes this result stale.
    if (token != model.tokens.getToken() || generation != model.generation) return
    val themes = summaries.getOrNull()?.second?.mapValues { (day, name) -> name.dayTheme(day) }
    // On history failure nextHistoryEnd keeps end and nextHistoryGeneration is empty, so a retry
    // requests the same range again.
    model._state.value = model._state.value.copy(
        reviews = if (imprint.isSuccess) listOfNotNull(imprint.getOrNull()) else emptyList(),
        themes = themes ?: emptyMap(),
        loaded = imprint.isSuccess,
        error = if (imprint.isFailure) "这一天未能载入，请重试。草稿已保留。" else null,
        summaries = summaries.getOrNull()?.first ?: emptyList(),
        historyCursor = if (summaries.isSuccess) MobileWorkspaceRules.addDays(start, -1) else end,
        historyFrom = if (summaries.isSuccess) start else "",
        historyLoading = false,
        historyError = if (summaries.isFailure) "历史未能载入，点此重试" else null,
    )
}
