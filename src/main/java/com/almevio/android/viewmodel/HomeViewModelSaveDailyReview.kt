package com.almevio.android.viewmodel

import android.util.Log

/**
 * 保存每日复盘
 */
internal suspend fun HomeViewModel.saveDailyReview(date: String, content: String) {
    try {
        Log.d("HomeViewModel", "📝 Saving daily review for date: $date")

        val result = recordRepository.saveDailyReview(
            date = date,
            content = content
        )

        // The repository's returned review replaces local state, so content and wordCount match
        // what was stored before the reload.
        result.onSuccess { review ->
            Log.d("HomeViewModel", "✅ Review saved: ${review.wordCount} words")
            _dailyReview.value = review
            _uiState.value = _uiState.value.copy(
                successMessage = "复盘已保存"
            )

            // 重新加载数据
            loadTodayData(date)
        }

        result.onFailure { error ->
            Log.e("HomeViewModel", "❌ Failed to save review: ${error.message}")
            _uiState.value = _uiState.value.copy(
                errorMessage = error.message
            )
        }
    } catch (e: Exception) {
        // Thrown exceptions, including any from loadTodayData, get a prefixed message; Result
        // failures show error.message unprefixed.
        Log.e("HomeViewModel", "❌ Error saving review", e)
        _uiState.value = _uiState.value.copy(
            errorMessage = "保存复盘失败: ${e.message}"
        )
    }
}
