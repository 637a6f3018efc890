package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * 用户标签响应（含标签颜色）
 */
data class UserTagsResponse(
    @SerializedName("tags")
    val tags: List<String> = emptyList(),
    
    @SerializedName("tagColors")
    val tagColors: Map<String, String> = emptyMap()
)
