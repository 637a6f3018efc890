package com.almevio.android.viewmodel

import com.almevio.android.data.model.DailyReview

/**
 * 切换年份后加载的复盘按日期倒序排列
 */
internal fun List<DailyReview>.sortedForYear(): List<DailyReview> =
    sortedByDescending { it.date }
