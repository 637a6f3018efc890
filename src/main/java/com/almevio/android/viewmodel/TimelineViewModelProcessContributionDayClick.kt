package com.almevio.android.viewmodel

suspend fun TimelineViewModel.processContributionDayClick(date: String, records: Int, duration: Float) {
    try {
        android.util.Log.d("TimelineViewModel", "点击日期: $date, 记录数: $records, 时长: ${duration}小时")
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
        // A string that cannot be parsed throws, so the catch logs it and no dialog opens.
        val clickedDate = dateFormat.parse(date) ?: java.util.Date()
        val calendar = java.util.Calendar.getInstance()
        calendar.time = clickedDate
        val month = calendar.get(java.util.Calendar.MONTH) + 1
        val day = calendar.get(java.util.Calendar.DAY_OF_MONTH)
        val chineseDate = "${month}月${day}日"
        val dayOfWeekNames = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, matching the array order after subtracting one.
        val dayOfWeek = dayOfWeekNames[calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1]
        val maxContribution = _uiState.value.maxContribution
        // Quartile bucket of the day against the busiest day, e.g. 3h of 8h gives 0.375, level 2.
        val level = if (maxContribution != 0f) { val ratio = duration / maxContribution
            if (ratio == 0f) 0 else when { ratio <= 0.25f -> 1; ratio <= 0.5f -> 2; ratio <= 0.75f -> 3; else -> 4 }
        } else 0
        val dayRecords = _allRecords.value.filter { it.date == date }
        // A null theme is stored too, but ?: misses it, so a later click asks the repository
        // again.
        val dayTheme = dayThemesCache[date] ?: recordRepository.getDayTheme(date).getOrNull().also { dayThemesCache[date] = it }
        _selectedDayData.value = DayDetailData(date, chineseDate, dayOfWeek, records, duration, level, dayTheme, dayRecords, null)
        _showDayDetailDialog.value = true
        android.util.Log.d("TimelineViewModel", "日期详情已设置: $chineseDate $dayOfWeek, 记录数=${dayRecords.size}")
    } catch (e: Exception) { android.util.Log.e("TimelineViewModel", "处理日期点击失败", e) }
}
