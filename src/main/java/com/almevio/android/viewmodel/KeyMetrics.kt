package com.almevio.android.viewmodel

/**
 * 核心数据指标
 */
data class KeyMetrics(
    val totalHours: Float = 0f,         // 总时长（小时）
    val totalRecords: Int = 0,           // 总记录数
    val avgDailyHours: Float = 0f,      // 日均时长
    val activeDays: Int = 0,             // 活跃天数
    val mainTag: String = "-",           // 主要标签
    val peakHour: Int = -1,              // 高峰时段
    val avgRating: Float = 0f,           // 平均评分
    val ratedCount: Int = 0,             // 有评分的记录数
    val coverageRate: Float = 0f         // 覆盖率
)
