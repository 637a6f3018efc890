package com.almevio.android.data.repository

import com.google.gson.annotations.SerializedName

/**
 * 汇总统计数据
 */
data class SummaryStatsData(
    @SerializedName("totalRecords")
    val totalRecords: Int = 0,
    
    @SerializedName("totalUniqueTags")
    val totalUniqueTags: Int = 0,
    
    @SerializedName("activeDays")
    val activeDays: Int = 0
)
