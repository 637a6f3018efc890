package com.almevio.android.data.repository

/**
 * 同步统计数据
 */
data class SyncStats(
    val total: Int,
    val imported: Int,
    val skipped: Int,
    val failed: Int
)
