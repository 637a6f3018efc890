package com.almevio.android.ui.workspace

/** 生物钟习惯建议 */
data class CircadianSuggestion(
    val key: String,
    val content: String,
    val tag: String,
    val label: String,
    val insertText: String,
    val count: Int,
    val sameDayTypeCount: Int,
    val score: Double,
)
