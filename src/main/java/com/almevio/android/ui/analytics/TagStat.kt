package com.almevio.android.ui.analytics

import androidx.compose.ui.graphics.Color

/**
 * Per-tag share of time: hours, the percentage they make up and a display colour.
 */
data class TagStat(
    val tag: String,
    val hours: Float,
    val percentage: Float,
    val color: Color
)
