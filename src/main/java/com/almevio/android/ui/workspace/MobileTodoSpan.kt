package com.almevio.android.ui.workspace

/**
 * 跨天待定（无具体钟点的多日区间）。
 *
 * 占位契约：{@code scheduledTime = "span:YYYY-MM-DD..YYYY-MM-DD"}（起~止，闭区间）。
 */
data class MobileTodoSpan(
    val start: String,
    val end: String,
    val days: Int,
)
