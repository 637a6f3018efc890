package com.almevio.android.network

/**
 * 保存标签请求
 */
data class SaveTagsRequest(
    val tags: List<String>
)
