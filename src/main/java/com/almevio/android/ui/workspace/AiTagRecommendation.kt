package com.almevio.android.ui.workspace

/** AI 推荐的标签 */
data class AiTagRecommendation(
    val tag: String,
    /** 是否为新标签 */
    val isNew: Boolean,
    /** 推荐理由 */
    val reason: String = "",
)
