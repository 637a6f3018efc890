package com.almevio.android.viewmodel

import com.almevio.android.data.model.DailyReview

/**
 * 保存复盘后的列表按日期倒序排列
 */
internal fun List<DailyReview>.sortedAfterSave(): List<DailyReview> =
    sortedByDescending { it.date }
