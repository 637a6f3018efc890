package com.almevio.android.ui.analytics

/**
 * One trend data point, made of a label, a date string and its hours.
 */
data class TrendItem(
    val label: String,
    val date: String,
    val hours: Float
)
