package com.almevio.android.ui.workspace

/** 日程写入载荷。 */
internal data class MobileSchedulePayload(
    val scheduled: String,
    val start: String?,
    val end: String?,
)
