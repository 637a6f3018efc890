package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * 用户设置
 * 
 * 核心字段:
 * - timezone: 客户端传递的时区，如 'Asia/Shanghai'
 * - customTags: 用户自定义标签列表
 * - archivedTags: 用户归档的标签列表
 * - timelineReversed: 时间线方向倒转设置
 */
data class UserSettings(
    @SerializedName("timezone")
    val timezone: String? = null,  // IANA时区标识符，如 'Asia/Shanghai'
    
    @SerializedName("customTags")
    val customTags: List<String>? = null,
    
    @SerializedName("archivedTags")
    val archivedTags: List<String>? = null,  // 用户归档的标签列表
    
    @SerializedName("timelineReversed")
    val timelineReversed: Boolean? = null  // 时间线方向倒转设置
)
