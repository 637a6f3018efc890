/*
 * Fetches day themes for a date range in viewModelScope and stores them in _dayThemesMap keyed by
 * date, so a repeated date keeps its last theme; if the repository result fails,
 * loadDayThemesFallback runs instead.
 */
package com.almevio.android.viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * 批量加载所有日期的主题
 */
internal fun DailyReviewViewModel.loadDayThemesAsync(startDate: String, endDate: String) {
    viewModelScope.launch {
        Log.d("DailyReviewVM", "🔍 使用批量API加载日主题: $startDate ~ $endDate")

        // Awaited inside the launched coroutine, so the caller returns before themes arrive.
        val result = repository.getDayThemes(startDate, endDate)
        result.fold(
            onSuccess = { themes ->
                // 转换为 Map 存储
                val themesMap = themes.associateBy { it.date }
                _dayThemesMap.value = themesMap

                Log.d("DailyReviewVM", "✅ 批量加载了 ${themes.size} 个日主题")

                // 打印第一个主题用于调试
                if (themes.isNotEmpty()) {
                    // Guarded by isNotEmpty because first() throws on an empty list.
                    val firstTheme = themes.first()
                    Log.d("DailyReviewVM", "第一个主题: date=${firstTheme.date}, theme='${firstTheme.theme}'")
                }
            },
            onFailure = { error ->
                Log.e("DailyReviewVM", "❌ 批量加载主题失败: ${error.message}")
                Log.d("DailyReviewVM", "⚠️ 降级使用单个API")
                loadDayThemesFallback()
            }
        )
    }
}
