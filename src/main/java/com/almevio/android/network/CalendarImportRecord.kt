package com.almevio.android.network

/**
 * 外部日历导入记录
 *
 * @property startTime 开始时间
 * @property endTime   结束时间
 * @property content   事件标题/描述
 * @property tags      标签列表
 * @property importSource 来源标识
 */
data class CalendarImportRecord(
    val startTime: String,
    val endTime: String,
    val content: String,
    val tags: List<String>,
    val importSource: String
)
