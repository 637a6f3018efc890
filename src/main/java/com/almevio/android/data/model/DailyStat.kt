package com.almevio.android.data.model

/**
 * 每日统计数据
 */
data class DailyStat(
    val date: String,
    val totalHours: Float,      // 总时长（小时）
    val recordCount: Int,       // 记录条数
    val mainTag: String? = null // 主要标签
)
