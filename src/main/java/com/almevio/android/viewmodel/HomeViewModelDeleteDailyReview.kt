package com.almevio.android.viewmodel

import android.util.Log

/**
 * 删除每日复盘
 */
internal suspend fun HomeViewModel.deleteDailyReview(date: String) {
    try {
        Log.d("HomeViewModel", "Deleting daily review for date: $date")
        val result = recordRepository.deleteDailyReview(date)

        // On success the local review is cleared first, so the screen drops it at once;
        // loadTodayData(date) then refreshes the rest of that day.
        result.onSuccess {
            // 清空当前复盘
            _dailyReview.value = null
            _uiState.value = _uiState.value.copy(
                successMessage = "复盘已删除"
            )
            Log.d("HomeViewModel", "Review deleted successfully")

            // 重新加载数据
            loadTodayData(date)
        }

        result.onFailure { error ->
            Log.e("HomeViewModel", "Failed to delete review: ${error.message}")
            _uiState.value = _uiState.value.copy(
                errorMessage = error.message
            )
        }
    } catch (e: Exception) {
        // Thrown exceptions, including any from the reload, get a prefixed message; Result
        // failures pass error.message through unchanged.
        Log.e("HomeViewModel", "Error deleting review", e)
        _uiState.value = _uiState.value.copy(
            errorMessage = "删除复盘失败: ${e.message}"
        )
    }
}
