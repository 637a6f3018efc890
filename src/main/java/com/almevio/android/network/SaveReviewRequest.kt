package com.almevio.android.network

/**
 * 复盘请求
 */
data class SaveReviewRequest(
    /** 复盘内容 */
    val content: String
)
