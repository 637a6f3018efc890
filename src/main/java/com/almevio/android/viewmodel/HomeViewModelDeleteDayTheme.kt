package com.almevio.android.viewmodel

import android.util.Log

/**
 * 删除一天的主题
 */
internal suspend fun HomeViewModel.deleteDayTheme(date: String) {
    try {
        Log.d("HomeViewModel", "Deleting day theme for date: $date")
        val result = recordRepository.deleteDayTheme(date)

        // The local theme is cleared before the reload, so the screen drops it without waiting for
        // loadTodayData(date) to finish.
        result.onSuccess {
            // 清空当前主题
            _dayTheme.value = null
            _uiState.value = _uiState.value.copy(
                successMessage = "主题已删除"
            )
            Log.d("HomeViewModel", "Day theme deleted successfully")

            // 重新加载数据
            Log.d("HomeViewModel", "🔄 Reloading today's data...")
            loadTodayData(date)
        }

        result.onFailure { error ->
            Log.e("HomeViewModel", "Failed to delete theme: ${error.message}")
            _uiState.value = _uiState.value.copy(
                errorMessage = error.message
            )
        }
    } catch (e: Exception) {
        // Thrown exceptions, including any from the reload, get a prefixed message; Result
        // failures pass error.message as is, which may be null.
        Log.e("HomeViewModel", "Error deleting theme", e)
        _uiState.value = _uiState.value.copy(
            errorMessage = "删除主题失败: ${e.message}"
        )
    }
}
