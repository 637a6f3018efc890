/*
 * Fetches one more page of history summaries and day names for start..end and merges them into the
 * model's state, or records a history error if the fetch fails. The token and generation are
 * checked on both paths, so the result is dropped once either has moved on.
 */
package com.almevio.android.ui.workspace

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.moreMobileImprintHistory(
    token: String,
    start: String,
    end: String,
    model: MobileImprintViewModel,
    generation: Int,
    created: String,
    state: MobileImprintState,
) {
    try {
        val api = MobileImprintRequests.api(token)
        val response = api.getDailyReviewSummaries(start, end)
        val rows = response.body()?.takeIf { response.isSuccessful && it.success }?.data
            ?: error("历史未能读取")
        // Any invalid date or failed names call throws and ends up in the error branch below.
        rows.forEach { check(MobileTodoEditorRules.validDay(it.date.take(10))) }
        val names = api.getMobileDayNames(start, end)
        check(names.isSuccessful)
        ensureActive()
        if (token == model.tokens.getToken() && generation == model.generation) {
            val current = model._state.value
            // Paging stops, with nextHistoryEnd set to null, once start is no later than created,
            // compared as strings. historyLimit grows by 30 from the passed-in state, not from
            // current.
            model._state.value = current.copy(
                // One entry per day; a later row replaces an earlier one for the same day.
                summaries = (current.summaries + rows).associateBy { it.date.take(10) }.values.toList(),
                historyCursor = if (start > created) MobileWorkspaceRules.addDays(start, -1) else null,
                historyFrom = start,
                historyLimit = state.historyLimit + 30,
                themes = current.themes + names.body().orEmpty().mapValues { (day, theme) -> theme.dayTheme(day) },
                historyLoading = false,
            )
        }
    } catch (error: CancellationException) {
        // Cancellation is rethrown so it is not reported as a history error.
        throw error
    } catch (_: Exception) {
        if (token == model.tokens.getToken() && generation == model.generation) {
            model._state.value = model._state.value.copy(
                historyLoading = false,
                historyError = "历史未能载入，点此重试",
            )
        }
    }
}
