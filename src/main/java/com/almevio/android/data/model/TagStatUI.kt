package com.almevio.android.data.model

import androidx.compose.ui.graphics.Color

/**
 * UI 层使用的标签统计模型
 */
data class TagStatUI(
    val tag: String,
    val hours: Float,
    val count: Int,
    val percentage: Float,
    val color: Color,
    val avgHours: Float = if (count > 0) hours / count else 0f
)
