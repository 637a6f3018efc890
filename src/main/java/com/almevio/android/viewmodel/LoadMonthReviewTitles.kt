package com.almevio.android.viewmodel

import java.util.Calendar

/**
 * 加载月份复盘标题（加载后端 DailyReview + DayTheme，供日历格子显示）
 */
internal suspend fun TimelineViewModel.loadMonthReviewTitles(year: Int, month: Int) {
    try {
        val startDate = String.format("%04d-%02d-01", year, month)
        val calendar = Calendar.getInstance()
        // Calendar months are zero-based, hence month - 1; the day is fixed at 1 so
        // getActualMaximum reads this month.
        calendar.set(year, month - 1, 1)
        // Gives the real month length, e.g. month = 2 in a leap year yields 29, so endDate ends in
        // -02-29.
        val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val endDate = String.format("%04d-%02d-%02d", year, month, lastDay)

        android.util.Log.d("TimelineVM", "📅 加载月份复盘标题: $startDate ~ $endDate")

        // 1. 加载月度复盘数据
        val reviewsResult = dailyReviewRepository.getDailyReviews(startDate, endDate)
        // A failed fetch counts as no data rather than aborting the load.
        val reviews = reviewsResult.getOrNull() ?: emptyList()

        // 2. 加载日主题数据
        val themesResult = dailyReviewRepository.getDayThemes(startDate, endDate)
        val dayThemes = themesResult.getOrNull() ?: emptyList()
        android.util.Log.d("TimelineVM", "📋 复盘数: ${reviews.size}, 日主题数: ${dayThemes.size}")

        // 3. 构建 date → theme 映射（只要有 theme 就收集）
        var themeMap = dayThemes
            .filter { !it.theme.isNullOrBlank() }
            .associate { it.date to it.theme!! }

        android.util.Log.d("TimelineVM", "🗺️ themeMap keys: ${themeMap.keys.take(5)}")

        // 4. 如果批量 API 返回空 theme，尝试逐一请求详细接口
        if (themeMap.isEmpty() && reviews.isNotEmpty()) {
            android.util.Log.d("TimelineVM", "⚠️ 批量日主题为空，尝试逐一请求...")
            val fallbackMap = mutableMapOf<String, String>()
            for (review in reviews) {
                val dayThemeResult = recordRepository.getDayTheme(review.date)
                if (dayThemeResult.isSuccess) {
                    val t = dayThemeResult.getOrNull()?.theme
                    if (!t.isNullOrBlank()) {
                        fallbackMap[review.date] = t
                    }
                }
            }
            themeMap = fallbackMap
            android.util.Log.d("TimelineVM", "🗺️ fallbackMap 共 ${themeMap.size} 条")
        }

        val newDayReviews = mutableMapOf<String, String>()
        for (review in reviews) {
            // theme 已经在 DayTheme 表中了，直接使用；
            // 没有 theme 的，从 plainContent 自动提取标题
            val themeTitle = themeMap[review.date]
            val title = if (themeTitle != null) {
                themeTitle
            } else {
                // 尝试从 plainContent 或 content（剥离 HTML）提取标题
                val plain = review.plainContent.ifBlank {
                    // Block tags become line breaks first, so the first line of the text can serve
                    // as a title.
                    review.content
                        .replace(Regex("<(p|br|div|li|h[1-6])[^>]*>", RegexOption.IGNORE_CASE), "\n")
                        .replace(Regex("<[^>]*>"), "")
                        .replace("&nbsp;", " ")
                        .trim()
                }
                var found = ""
                for (line in plain.lines()) {
                    if (line.isNotBlank()) {
                        // Takes the first non-blank line, capped at 15 characters; with no text
                        // the title stays empty but is still stored.
                        found = line.trim().take(15)
                        break
                    }
                }
                found
            }
            android.util.Log.d("TimelineVM", "  ${review.date}: themeTitle=$themeTitle -> title='$title'")
            newDayReviews[review.date] = title
        }
        // Merges into the existing map, so other months stay cached and this month's dates are
        // overwritten.
        _calendarDayReviews.value = _calendarDayReviews.value + newDayReviews
        android.util.Log.d("TimelineVM", "✅ calendarDayReviews 更新完成, 总条目数=${_calendarDayReviews.value.size}")
    } catch (e: Exception) {
        android.util.Log.e("TimelineVM", "❌ 加载月份复盘标题失败", e)
    }
}
