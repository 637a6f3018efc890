package com.almevio.android.viewmodel

/**
 * 设置日主题
 */
internal suspend fun HomeViewModel.setDayTheme(theme: String, level: Int?, date: String) {
    // A failed Result sets the raw error message, while a thrown exception gets the "保存主题失败"
    // prefix instead.
    try {
        android.util.Log.d("HomeViewModel", "📝 Setting day theme: $theme, level: $level, date: $date")

        val result = recordRepository.setDayTheme(
            date = date,
            theme = theme,
            level = level
        )

        result.onSuccess { dayThemeData ->
            android.util.Log.d("HomeViewModel", "✅ Day theme saved successfully: ${dayThemeData.theme}, level: ${dayThemeData.level}")
            // Store the returned theme first, so _dayTheme holds the saved value before the reload
            // below runs.
            _dayTheme.value = dayThemeData
            android.util.Log.d("HomeViewModel", "✅ _dayTheme.value updated to: ${_dayTheme.value}")
            _uiState.value = _uiState.value.copy(
                successMessage = "主题已保存"
            )
            // 重新加载数据
            android.util.Log.d("HomeViewModel", "🔄 Reloading today's data...")
            // Reload the same date that was just saved.
            loadTodayData(date)
        }.onFailure { error ->
            android.util.Log.e("HomeViewModel", "❌ Failed to save theme: ${error.message}")
            _uiState.value = _uiState.value.copy(
                error = error.message
            )
        }
    } catch (e: Exception) {
        android.util.Log.e("HomeViewModel", "❌ Error saving theme", e)
        _uiState.value = _uiState.value.copy(
            error = "保存主题失败: ${e.message}"
        )
    }
}
