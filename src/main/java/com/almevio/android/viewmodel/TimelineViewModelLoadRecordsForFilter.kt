/*
 * Fetches time records for one filter's date range page by page inside a new coroutine, then
 * deduplicates them by id, caches them per filter with a timestamp and publishes them to the
 * records flow and UI state. Unless isFast is set, the first page is published early and the
 * loading-more flag stays set while later pages arrive.
 */
package com.almevio.android.viewmodel

import com.almevio.android.data.model.TimeRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun TimelineViewModel.loadRecordsForFilter(
    scope: CoroutineScope, isFast: Boolean, selectedFilter: String,
    apiStartDate: String, apiEndDate: String
) {
    scope.launch {
        try {
            if (!isFast) { _uiState.value = _uiState.value.copy(isLoading = true, error = null) }
            else { _uiState.value = _uiState.value.copy(error = null) }
            // Pages hold 100 records and are capped per filter: "month" allows 8 pages, so at most
            // 800 records, and unrecognized filters allow 20.
            var currentPage = 1; val pageSize = 100; val maxPages = when (selectedFilter) { "today" -> 1; "yesterday" -> 1; "week" -> 2; "month" -> 8; else -> 20 }
            val accumulatedRecords = mutableListOf<TimeRecord>()
            var hasMore = true
            while (hasMore && currentPage <= maxPages && isActive) {
                val result = recordRepository.getRecords(apiStartDate, apiEndDate, pageSize, currentPage)
                if (result.isSuccess) {
                    val response = result.getOrThrow(); accumulatedRecords.addAll(response.records)
                    // A page shorter than pageSize ends the loop, while a full page always
                    // triggers another request.
                    hasMore = response.records.size >= pageSize
                    // Show the first page right away while the remaining pages load
                    if (!isFast && currentPage == 1 && isActive) {
                        val uniqueRecords = accumulatedRecords.distinctBy { it.id }; _allRecords.value = uniqueRecords; processRecordsFromData(uniqueRecords)
                        _uiState.value = _uiState.value.copy(isLoading = false)
                        _isLoadingMore.value = hasMore
                    }
                } else result.getOrThrow()
                if (hasMore) currentPage++
            }
            // Returning here means a cancelled load never caches or publishes a partial list.
            if (!isActive) return@launch
            val uniqueAccumulatedRecords = accumulatedRecords.distinctBy { it.id }
            filterCache[selectedFilter] = uniqueAccumulatedRecords; cacheTimestamps[selectedFilter] = System.currentTimeMillis()
            _allRecords.value = uniqueAccumulatedRecords; processRecordsFromData(uniqueAccumulatedRecords)
            _uiState.value = _uiState.value.copy(isLoading = false)
            _isLoadingMore.value = false
        } catch (e: CancellationException) {
            _isLoadingMore.value = false
        } catch (e: Exception) {
            // A failed page reaches this handler through getOrThrow, so nothing is cached for this
            // filter.
            if (isActive) { _uiState.value = _uiState.value.copy(isLoading = false, error = "加载失败: ${e.message}"); _isLoadingMore.value = false }
        }
    }
}
