package com.almevio.android.network

import com.google.gson.annotations.SerializedName

/**
 * 自定义标签设置更新请求
 */
data class UpdateCustomTagsRequest(
    @SerializedName("settings")
    val settings: CustomTagsSettings
)
