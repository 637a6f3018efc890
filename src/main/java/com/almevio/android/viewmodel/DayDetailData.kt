package com.almevio.android.viewmodel

import com.almevio.android.data.model.DayTheme
import com.almevio.android.data.model.TimeRecord

/**
 * 日详情数据
 */
data class DayDetailData(
    val date: String,
    val displayDate: String,
    val weekday: String,
    val count: Int,
    val hours: Float,
    val colorIntensity: Int,
    val dayTheme: DayTheme?,
    val records: List<TimeRecord>,
    val dailyReview: String?
)
