/*
 * Deletes one day's review on the server off the main thread. Only if the same token and mutation
 * id are still current does it drop that day from reviews and summaries, clear deleting, call
 * onSuccess and reload.
 */
package com.almevio.android.ui.workspace

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MobileImprintViewModel.deleteDailyReview(token: String, id: UUID, onSuccess: () -> Unit, day: String) {
    try {
        val response = withContext(Dispatchers.IO) {
            MobileImprintRequests.api(token).deleteDailyReview(day)
        }
        if (!response.isSuccessful || response.body()?.success != true) error("删除失败，请重试")
        // Ignore the result if the session changed or a newer mutation started meanwhile.
        if (token != tokens.token || mutation != id) return
        // Dates are compared by their first ten characters, so an entry whose date carries a time
        // suffix is removed too.
        _state.value = _state.value.copy(reviews = _state.value.reviews.filterNot { it.date.take(10) == day }, busy = false, summaries = _state.value.summaries.filterNot { it.date.take(10) == day })
        onSuccess()
        load()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it never shows as an error.
        throw e
    } catch (e: Exception) {
        if (token == tokens.token && mutation == id) _state.value = _state.value.copy(busy = false, error = e.message ?: "删除没有成功，请重试。")
    }
}
