package com.almevio.android.ui.timeline

/**
 * recordCount and totalDuration are plain fields, never derived from records here.
 */
data class DateGroup(
    val date: String,              // 日期
    val displayDate: String,       // 显示日期
    val weekday: String,           // "周二"
    val dayTheme: DayTheme?,       // 日主题（可为空）
    val recordCount: Int,          // 记录数量
    val totalDuration: String,     // 总时长 "1小时30分钟"
    val records: List<TimeRecord>  // 该日的所有记录
)
