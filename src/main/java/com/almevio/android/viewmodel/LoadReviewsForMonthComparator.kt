package com.almevio.android.viewmodel

import com.almevio.android.data.model.DailyReview

/**
 * 整月加载的复盘按日期倒序排列
 */
internal fun List<DailyReview>.sortedForMonth(): List<DailyReview> =
    sortedByDescending { it.date }
