package com.almevio.android.viewmodel

/**
 * Marks the calendar column where a month begins, with its display label.
 */
data class ContributionMonth(
    val month: Int,
    val label: String,
    val weekIndex: Int // column index where this month starts
)
