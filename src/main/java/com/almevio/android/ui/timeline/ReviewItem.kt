package com.almevio.android.ui.timeline

/**
 * dayTheme is a nullable string here, not a DayTheme; wordCount is stored, not computed.
 */
data class ReviewItem(
    val date: String,               // 日期
    val displayDate: String,        // 显示日期
    val shortDate: String,          // 短日期
    val dayTheme: String?,          // 日主题
    val wordCount: Int,             // 文字数
    val cardTitle: String?,         // 卡片标题
    val plainContent: String?       // 卡片纯文本内容
)
