package com.almevio.android.ui.analytics

import androidx.compose.ui.graphics.Color

/**
 * Per-tag totals: hours, a count, average hours and a display colour.
 */
data class TagDetailStat(
    val tag: String,
    val hours: Float,
    val count: Int,
    val avgHours: Float,
    val color: Color
)
