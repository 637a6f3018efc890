package com.almevio.android.viewmodel

import com.almevio.android.data.model.DailyReview

/**
 * 按筛选条件加载的复盘按日期倒序排列
 */
internal fun List<DailyReview>.sortedForFilter(): List<DailyReview> =
    sortedByDescending { it.date }
