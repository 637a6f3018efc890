package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * 图片上传响应
 */
data class UploadImageResponse(
    @SerializedName("imagePath") val imagePath: String
)
