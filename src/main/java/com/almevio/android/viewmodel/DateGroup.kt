package com.almevio.android.viewmodel

import com.almevio.android.data.model.DayTheme

/**
 * 按日期分组的记录
 */
data class DateGroup(
    val date: String,              // 日期
    val displayDate: String,       // 显示日期
    val weekday: String,           // 星期
    val dayTheme: DayTheme?,       // 日主题
    val recordCount: Int,          // 记录数量
    val totalDuration: String,      // 总时长
    val records: List<RecordItem>, // 记录列表
    val isExpanded: Boolean = false // 是否展开
)
